/*
 * Reads the network mobile country code, sales code and country ISO once into static fields, then
 * answers region questions from those cached values. Most checks compare the country ISO with a
 * two-letter code. The Brunei and Sudan checks instead search the network MCC for a three-digit
 * code. init must run first: until then every field is null and every check returns false.
 */
package com.samsung.android.scan3d.util.feature;

import android.content.Context;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CountryUtil {
    private static final String TAG = "CountryUtil";

    /**
     * First three characters of the network operator string, or null when no telephony service or
     * operator is available.
     */
    private static String mcc;
    private static String salesCode;
    private static String countryISO;

    /**
     * Each constant holds the raw string it is compared against: a two-letter ISO code for most,
     * or a three-digit MCC for the last two.
     */
    private enum COUNTRY {
        CHINA("CN"),
        JAPAN("JP"),
        KOREA("KR"),
        USA("US"),

        // GDPR
        AUSTRIA("AT"),
        BELGIUM("BE"),
        BULGARIA("BG"),
        SWITZERLAND("CH"),
        CYPRUS("CY"),
        CZECH("CZ"),
        GERMANY("DE"),
        DENMARK("DK"),
        ESTONIA("EE"),
        SPAIN("ES"),
        FINLAND("FI"),
        FRANCE("FR"),
        UNITED_KINGDOM("GB"),
        GREECE("GR"),
        CROATIA("HR"),
        HUNGARY("HU"),
        IRELAND("IE"),
        ICELAND("IS"),
        ITALY("IT"),
        LIECHTENSTEIN("LI"),
        LITHUANIA("LT"),
        LUXEMBOURG("LU"),
        LATVIA("LV"),
        MALTA("MT"),
        NETHERLANDS("NL"),
        NORWAY("NO"),
        POLAND("PL"),
        PORTUGAL("PT"),
        ROMANIA("RO"),
        SWEDEN("SE"),
        SLOVENIA("SI"),
        SLOVAKIA("SK"),

        // Mobile country codes
        BRUNEI("528"),
        SUDAN("659");

        /**
         * Exact, case-sensitive match, so "cn" does not count as China. A null argument gives
         * false.
         */
        public boolean isSame(String str) {
            return this.rawString.equals(str);
        }

        private final String rawString;
        COUNTRY(String str) {
            this.rawString = str;
        }
    }

    public static void init(Context appContext) {
        // The lookup runs again on any later call while mcc or salesCode is still null, such as on
        // a device with no network operator; countryISO alone does not trigger a retry.
        if (mcc == null || salesCode == null) {
            mcc = getMCC(appContext);
            salesCode = SemSystemProperties.getSalesCode();
            countryISO = SemSystemProperties.getCountryIso();
            Log.d(TAG, "mcc : " + mcc + ", salesCode : " + salesCode + ", countryISO : " + countryISO);
        }
    }

    public static boolean isChinaModel() {
        // Returns false before init, because countryISO is still null and equals(null) is false.
        return COUNTRY.CHINA.isSame(countryISO);
    }

    public static boolean isJapanModel() {
        return COUNTRY.JAPAN.isSame(countryISO);
    }

    public static boolean isKoreaModel() {
        return COUNTRY.KOREA.isSame(countryISO);
    }

    public static boolean isUSModel() {
        return COUNTRY.USA.isSame(countryISO);
    }

    public static boolean isBruneiModel() {
        // Uses contains rather than equality, so an mcc of "528" matches; it is null-guarded
        // because getMCC can return null.
        return mcc != null && mcc.contains(COUNTRY.BRUNEI.rawString);
    }

    public static boolean isSudanModel() {
        return mcc != null && mcc.contains(COUNTRY.SUDAN.rawString);
    }

    /**
     * Delegates to the country-ISO check, so the result depends only on countryISO and never on
     * the MCC.
     */
    public static boolean isGDPRModel() {
        return isGDPRModelCountryISO();
    }

    // GDPR(General Data Protection Regulation)
    private static boolean isGDPRModelCountryISO() {
        // The null guard is redundant with isSame, which already returns false on null, but it
        // skips all 32 comparisons when no ISO is cached.
        return countryISO != null
                && (COUNTRY.AUSTRIA.isSame(countryISO)
                || COUNTRY.BELGIUM.isSame(countryISO)
                || COUNTRY.BULGARIA.isSame(countryISO)
                || COUNTRY.SWITZERLAND.isSame(countryISO)
                || COUNTRY.CYPRUS.isSame(countryISO)
                || COUNTRY.CZECH.isSame(countryISO)
                || COUNTRY.GERMANY.isSame(countryISO)
                || COUNTRY.DENMARK.isSame(countryISO)
                || COUNTRY.ESTONIA.isSame(countryISO)
                || COUNTRY.SPAIN.isSame(countryISO)
                || COUNTRY.FINLAND.isSame(countryISO)
                || COUNTRY.FRANCE.isSame(countryISO)
                || COUNTRY.UNITED_KINGDOM.isSame(countryISO)
                || COUNTRY.GREECE.isSame(countryISO)
                || COUNTRY.CROATIA.isSame(countryISO)
                || COUNTRY.HUNGARY.isSame(countryISO)
                || COUNTRY.IRELAND.isSame(countryISO)
                || COUNTRY.ICELAND.isSame(countryISO)
                || COUNTRY.ITALY.isSame(countryISO)
                || COUNTRY.LIECHTENSTEIN.isSame(countryISO)
                || COUNTRY.LITHUANIA.isSame(countryISO)
                || COUNTRY.LUXEMBOURG.isSame(countryISO)
                || COUNTRY.LATVIA.isSame(countryISO)
                || COUNTRY.MALTA.isSame(countryISO)
                || COUNTRY.NETHERLANDS.isSame(countryISO)
                || COUNTRY.NORWAY.isSame(countryISO)
                || COUNTRY.POLAND.isSame(countryISO)
                || COUNTRY.PORTUGAL.isSame(countryISO)
                || COUNTRY.ROMANIA.isSame(countryISO)
                || COUNTRY.SWEDEN.isSame(countryISO)
                || COUNTRY.SLOVENIA.isSame(countryISO)
                || COUNTRY.SLOVAKIA.isSame(countryISO));
    }

    /**
     * Get Network MCC(Mobile Country Code)
     */
    private static String getMCC(Context context) {
        // Returns null when the telephony service is unavailable, and init stores that null.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }

        String networkOperator = tm.getNetworkOperator();
        String mcc = null;
        // Both branches take the same first three characters. For example, an operator string of
        // "45005" gives an MCC of "450". An empty or null operator string leaves mcc null.
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            networkOperator = tm.getNetworkOperator();
            if (networkOperator != null && networkOperator.length() != 0) {
                mcc = networkOperator.substring(0, 3);
            }
        } else if (networkOperator != null && networkOperator.length() != 0) {
            mcc = networkOperator.substring(0, 3);
        }
        return mcc;
    }
}
