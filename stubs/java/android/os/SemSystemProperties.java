package android.os;

/** Stands in for the platform's sales/country properties: a device without them, so each is empty. */
public class SemSystemProperties {
    public static String getSalesCode() {
        return "";
    }

    public static String getCountryIso() {
        return "";
    }

    public static String getCountryCode() {
        return "";
    }
}
