/*
 * Fetches the update-check XML over HTTP and turns it into a StubData. A pull parser records the
 * text of each known element name wherever it appears. Eight of those elements are required and
 * five may be missing. Unknown-host and interrupted-I/O errors are rethrown as their own checked
 * types. Every other failure, including a non-200 status, malformed XML and a missing required
 * element, is wrapped in a RuntimeException.
 */
package com.samsung.android.scan3d.main.update.util.stub;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class for query for stub data
 */

class StubQuery {
    private static final String TAG = "StubQuery";

    /**
     * Both timeouts are in milliseconds: 10 seconds to connect and 10 seconds between reads.
     */
    private static final int mConnectionTimeout = 10000;
    private static final int mReadTimeout = 10000;

    public static StubData getStubData(Context context, String urlString, boolean isChina) throws UnknownHostException, InterruptedIOException {
        try {
            HttpURLConnection urlConnection = createHttpConnection(urlString);
            // The request is sent here, so a failed host lookup surfaces at this call as
            // UnknownHostException.
            int nResponseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != nResponseCode) {
                // This IOException is caught by the generic handler below, so a non-200 status
                // reaches the caller as a RuntimeException.
                throw new IOException("Failed to get stub data: server responded with code " + nResponseCode);
            }
            try (BufferedReader bufferReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(bufferReader);

                int eventType = parser.getEventType();
                String appIdTmp = null;
                String resultCodeTmp = null;
                String resultMsgTmp = null;
                String versionCodeTmp = null;
                String versionNameTmp = null;
                String contentSizeTmp = null;
                String productNameTmp = null;
                String productIdTmp = null;
                String downloadURITmp = null;
                String deltaDownURITmp = null;
                String deltaContentSizeTmp = null;
                String signatureTmp = null;
                String gSignatureDownloadURLTmp = null;

                // Elements are matched by name only, so nesting does not matter, and when a name
                // occurs twice the later text wins. nextText reads up to the matching end tag, and
                // it throws if a known element contains child elements.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        switch (parser.getName()) {
                            case "appId":
                                appIdTmp = parser.nextText();
                                break;
                            case "resultCode":
                                resultCodeTmp = parser.nextText();
                                break;
                            case "resultMsg":
                                resultMsgTmp = parser.nextText();
                                break;
                            case "versionCode":
                                versionCodeTmp = parser.nextText();
                                break;
                            case "versionName":
                                versionNameTmp = parser.nextText();
                                break;
                            case "contentSize":
                                contentSizeTmp = parser.nextText();
                                break;
                            case "downloadURI":
                                downloadURITmp = parser.nextText();
                                break;
                            case "deltaDownloadURI":
                                deltaDownURITmp = parser.nextText();
                                break;
                            case "deltaContentSize":
                                deltaContentSizeTmp = parser.nextText();
                                break;
                            case "signature":
                                signatureTmp = parser.nextText();
                                break;
                            case "productName":
                                productNameTmp = parser.nextText();
                                break;
                            case "productId":
                                productIdTmp = parser.nextText();
                                break;
                            case "gSignatureDownloadURL":
                                gSignatureDownloadURLTmp = parser.nextText();
                                break;
                        }
                    }
                    // Advances past the current event; after nextText this is the event after the
                    // end tag.
                    eventType = parser.next();
                }
                // A missing appId, resultCode, resultMsg, versionCode, versionName, contentSize,
                // productId or productName throws NullPointerException, which is wrapped below.
                // The download URIs, delta size, signature and signature URL may be null.
                // productId is passed before productName.
                return new StubData(Objects.requireNonNull(appIdTmp),
                        Objects.requireNonNull(resultCodeTmp),
                        Objects.requireNonNull(resultMsgTmp),
                        Objects.requireNonNull(versionCodeTmp),
                        Objects.requireNonNull(versionNameTmp),
                        Objects.requireNonNull(contentSizeTmp),
                        downloadURITmp,
                        deltaDownURITmp,
                        deltaContentSizeTmp,
                        signatureTmp,
                        gSignatureDownloadURLTmp,
                        Objects.requireNonNull(productIdTmp),
                        Objects.requireNonNull(productNameTmp));
            }
        } catch (UnknownHostException | InterruptedIOException e) {
            // SocketTimeoutException is an InterruptedIOException, so connect and read timeouts
            // also pass through unchanged.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get stub data", e);
        }
    }

    private static int getVersionCode(Context context) {
        try {
            // Returns 0 when the app's own package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static HttpURLConnection createHttpConnection(String urlString) throws IOException {
        // openConnection does not send anything yet; the request goes out when getResponseCode is
        // first called.
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
        urlConnection.setConnectTimeout(mConnectionTimeout);
        urlConnection.setReadTimeout(mReadTimeout);
        // HttpURLConnection follows redirects only when the protocol stays the same.
        urlConnection.setInstanceFollowRedirects(true);
        return urlConnection;
    }
}
