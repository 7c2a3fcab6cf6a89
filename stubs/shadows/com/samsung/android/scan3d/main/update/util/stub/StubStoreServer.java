package com.samsung.android.scan3d.main.update.util.stub;

import com.samsung.android.scan3d.main.update.util.StandardVersionHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the app store's update-check server (StubHelper.API_URL_UPDATE_CHECK): a local
 * server on 127.0.0.1 that answers StubQuery's XML. start() points the "scan3d.updateCheckUrl"
 * property at it and answers "no update" (the caller's own version) until setVersionCode or
 * setResultCode says otherwise; stop() leaves the property on the closed port (no server reachable).
 */
public class StubStoreServer {
    private static HttpServer server;
    private static volatile int versionCode;
    private static volatile String resultCode;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StubStoreServer::answer);
            server.start();
        }
        versionCode = -1;
        resultCode = null;
        System.setProperty("scan3d.updateCheckUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/stub/stubUpdateCheck.as");
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The version code the store advertises; a higher one than the caller's means an update. */
    public static void setVersionCode(int code) {
        versionCode = code;
    }

    public static void setResultCode(String code) {
        resultCode = code;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String appId = "";
        int asked = 0;
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("appId")) {
                appId = kv[1];
            } else if (kv[0].equals("versionCode")) {
                asked = Integer.parseInt(kv[1]);
            }
        }
        int code = versionCode < 0 ? asked : versionCode;
        String result = resultCode != null ? resultCode
                : code > asked ? StubCodes.STUB_UPDATE_CHECK_UPDATE_AVAILABLE : StubCodes.STUB_UPDATE_CHECK_UPDATE_NOT_NECESSARY;
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appInfo>"
                + "<appId>" + appId + "</appId><resultCode>" + result + "</resultCode><resultMsg>ok</resultMsg>"
                + "<versionCode>" + code + "</versionCode>"
                + "<versionName>" + StandardVersionHelper.convertToVersionName(code, StandardVersionHelper.VERSION_TYPE_0) + "</versionName>"
                + "<contentSize>0</contentSize><productId>000000000000</productId><productName>" + appId + "</productName>"
                + "</appInfo></result>";
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
