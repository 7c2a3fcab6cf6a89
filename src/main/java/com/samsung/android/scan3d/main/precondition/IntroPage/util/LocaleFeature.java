/*
 * Static checks on the system country code: isKOR matches the exact string "KOREA" and isJPN the
 * exact string "JP"; a null code makes both return false.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage.util;

import android.os.SemSystemProperties;

public class LocaleFeature {

    public static boolean isKOR() {
        String sCountryCode = SemSystemProperties.getCountryCode();
        return ((sCountryCode != null) && "KOREA".equals(sCountryCode));
    }

    public static boolean isJPN() {
        String sCountryCode = SemSystemProperties.getCountryCode();
        return ((sCountryCode != null) && "JP".equals(sCountryCode));
    }
}
