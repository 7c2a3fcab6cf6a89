/*
 * Decodes and compares app version codes that pack several decimal fields into one int, and
 * converts between those codes and dotted version names. A standard code is read as major = code /
 * 100,000,000, then one minor digit, two patch digits, two branch digits and three flavor digits,
 * so 312,345,678 gives 3, 1, 23, 45, 678. The comparison methods fall back to a plain integer
 * comparison when either code is outside the standard range. The field getters taking an
 * AppVersion reject such codes, while the int overloads decode any value unchecked. Version names
 * carry a revision whose width selects which low fields it maps to.
 */
package com.samsung.android.scan3d.main.update.util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.samsung.android.scan3d.main.update.data.AppVersion;

import java.util.Locale;

public class StandardVersionHelper {
    private static final String TAG = StandardVersionHelper.class.getSimpleName();
    /**
     * Each type number is the digit count of the fourth name token, with 0 meaning the name has no
     * fourth token. detectVersionType maps names to these values and getRevision uses them to pick
     * fields.
     */
    public static final int VERSION_TYPE_0 = 0;
    public static final int VERSION_TYPE_2 = 2;
    public static final int VERSION_TYPE_3 = 3;
    public static final int VERSION_TYPE_5 = 5;
    /**
     * Place values of the packed fields. Taking the remainder by the next larger multiplier and
     * dividing by this one isolates a field, so minor gets one digit, patch and branch two each,
     * and flavor the last three.
     */
    public static final int VERSION_CODE_MAJOR_MULTIPLIER = 100_000_000;
    public static final int VERSION_CODE_MINOR_MULTIPLIER = 10_000_000;
    public static final int VERSION_CODE_PATCH_MULTIPLIER = 100_000;
    public static final int VERSION_CODE_BRANCH_MULTIPLIER = 1_000;

    /**
     * Any increase of the code counts, including branch or flavor changes that isUpdateRequired
     * ignores.
     */
    public static boolean isUpdateAvailable(AppVersion currentVersion, AppVersion latestVersion) {
        return currentVersion.getVersionCode() < latestVersion.getVersionCode();
    }

    public static boolean isUpdateRequired(AppVersion currentVersion, AppVersion latestVersion) {
        // Outside the standard range the fields cannot be decoded, so any higher latest code is
        // treated as required.
        if (!isStandardVersionCode(currentVersion.getVersionCode()) || !isStandardVersionCode(latestVersion.getVersionCode())) {
            return currentVersion.getVersionCode() < latestVersion.getVersionCode();
        }

        if (currentVersion.getVersionCode() > latestVersion.getVersionCode()) {
            Log.w(TAG, "Current Version > Latest Version. " + "current=" + currentVersion + ", latest=" + latestVersion);
            return false;
        }

        if (currentVersion.getVersionCode() == latestVersion.getVersionCode()) {
            Log.d(TAG, "Current Version == Latest Version: up-to-date. " + "current=" + currentVersion + ", latest=" + latestVersion);
            return false;
        }

        // 다음과 같은 원칙으로 버전을 비교한다.
        //
        // Major 변경: 항상 업데이트 필요하다.
        // Minor 변경: 항상 업데이트 필요하다.
        // Patch 변경: 패치 버전의 십의 자리 숫자를 비교하여, 최신 버전의 값이 현재 값보다 큰
        //             가장 가까운 짝수 이상일 때에만 업데이트 필요하다.
        // Branch 및 Flavor 변경: 업데이트 필요여부를 판단하지 않는다.
        int currentMajorVersion = getMajor(currentVersion);
        int latestMajorVersion = getMajor(latestVersion);
        // Major is settled before minor is looked at, so current 3.9.10 against latest 4.0.00 is
        // required even though minor drops.
        if (currentMajorVersion < latestMajorVersion) {
            Log.d(TAG, "Current Major Version < Latest Major Version: Major version update required. " + "current=" + currentVersion + ", latest=" + latestVersion);
            return true;
        } else if (currentMajorVersion > latestMajorVersion) {
            Log.e(TAG, "Current Major Version > Latest Major Version. " + "current=" + currentVersion + ", latest=" + latestVersion);
            return false;
        }

        int currentMinorVersion = getMinor(currentVersion);
        int latestMinorVersion = getMinor(latestVersion);
        if (currentMinorVersion < latestMinorVersion) {
            Log.d(TAG, "Current Minor Version < Latest Minor Version: Minor version update required. " + "current=" + currentVersion + ", latest=" + latestVersion);
            return true;
        } else if (currentMinorVersion > latestMinorVersion) {
            Log.e(TAG, "Current Minor Version > Latest Minor Version. " + "current=" + currentVersion + ", latest=" + latestVersion);
            return false;
        }

        // Reaching here means major and minor are equal and the codes differ only in patch, branch
        // or flavor, and only the tens digit of patch can make an update required.
        int curPatch = getPatch(currentVersion);
        int latPatch = getPatch(latestVersion);
        int tensPlaceOfCurrentPatch = curPatch / 10;
        int tensPlaceOfLatestPatch = latPatch / 10;
        if (tensPlaceOfCurrentPatch < tensPlaceOfLatestPatch) {
            // 현재 패치의 십의 자리 숫자보다 큰 가장 가까운 짝수
            int nearestEvenPatch = tensPlaceOfCurrentPatch - (tensPlaceOfCurrentPatch % 2) + 2;
            // nearestEvenPatch is the first even tens digit above the current one. Current patch
            // 23 gives tens 2 and target 4, so latest 39 (tens 3) is not required and latest 40
            // is. Current patch 35 gives tens 3 and target 4, so latest 41 is required.
            if (nearestEvenPatch <= tensPlaceOfLatestPatch) {
                Log.d(TAG, "Current Patch Version < Latest Patch Version (nearestEvenPatch <= tensPlaceOfLatestPatch): Patch version update required. " + "current=" + currentVersion +
                    ", nearestEvenPatch=" + nearestEvenPatch + ", latest=" + latestVersion);
                return true;
            } else {
                Log.d(TAG, "Current Patch Version < Latest Patch Version (nearestEvenPatch > tensPlaceOfLatestPatch): Patch version update not required. " + "current=" + currentVersion +
                    ", nearestEvenPatch=" + nearestEvenPatch + ", latest=" + latestVersion);
                return false;
            }
        }

        // Reached when the latest tens digit is equal or lower, so patch changes within one tens
        // decade and all branch or flavor changes never require an update.
        Log.d(TAG, "Update not required. " + "current=" + currentVersion + ", latest=" + latestVersion);
        return false;
    }

    /**
     * On standard codes only major and minor are compared, so a higher patch alone is not
     * reported: current 3.1.23 against latest 3.1.05 returns false.
     */
    public static boolean isCurrentVersionHigherThanLatest(AppVersion currentVersion, AppVersion latestVersion) {
        // If either code falls outside the standard range, the fields cannot be decoded, so the
        // plain codes are compared.
        if (!isStandardVersionCode(currentVersion.getVersionCode()) || !isStandardVersionCode(latestVersion.getVersionCode())) {
            return currentVersion.getVersionCode() > latestVersion.getVersionCode();
        }

        int curMajor = getMajor(currentVersion);
        int curMinor = getMinor(currentVersion);
        int latMajor = getMajor(latestVersion);
        int latMinor = getMinor(latestVersion);
        return curMajor > latMajor || (curMajor == latMajor && curMinor > latMinor);
    }

    public static String convertToVersionName(int versionCode, int versionType) {
        switch (versionType) {
            case VERSION_TYPE_0:
                return String.format(Locale.US, "%d.%d.%02d",
                    getMajor(versionCode),
                    getMinor(versionCode),
                    getPatch(versionCode));
            case VERSION_TYPE_2:
                return String.format(Locale.US, "%d.%d.%02d.%02d",
                    getMajor(versionCode),
                    getMinor(versionCode),
                    getPatch(versionCode),
                    getRevision(versionCode, VERSION_TYPE_2));
            case VERSION_TYPE_3:
                return String.format(Locale.US, "%d.%d.%02d.%03d",
                    getMajor(versionCode),
                    getMinor(versionCode),
                    getPatch(versionCode),
                    getRevision(versionCode, VERSION_TYPE_3));
            case VERSION_TYPE_5:
                return String.format(Locale.US, "%d.%d.%02d.%05d",
                    getMajor(versionCode),
                    getMinor(versionCode),
                    getPatch(versionCode),
                    getRevision(versionCode, VERSION_TYPE_5));
            default:
                throw new IllegalArgumentException("Unexpected version type: " + versionType);
        }
    }

    public static int convertToPseudoVersionCode(String versionName) {
        if (!isStandardVersionName(versionName)) {
            throw new IllegalArgumentException(versionName + " is not a standard version name");
        }

        String[] tokens = versionName.split("\\.");
        return (
            Integer.parseInt(tokens[0]) * VERSION_CODE_MAJOR_MULTIPLIER +
                Integer.parseInt(tokens[1]) * VERSION_CODE_MINOR_MULTIPLIER +
                Integer.parseInt(tokens[2]) * VERSION_CODE_PATCH_MULTIPLIER);
    }

    public static boolean isStandardVersionName(String versionName) {
        // Accepts a one- or two-digit major, a single-digit minor, a one- or two-digit patch and
        // an optional revision of one to five digits. Null returns false rather than throwing.
        return versionName != null && versionName.matches("[0-9]{1,2}\\.[0-9]\\.[0-9]{1,2}(\\.[0-9]{1,5})?");
    }

    public static int detectVersionType(AppVersion version) {
        return detectVersionType(version.getVersionName());
    }

    /**
     * A name that passes the pattern can still be rejected here when its revision has one or four
     * digits, since only widths 2, 3 and 5 map to a type.
     */
    public static int detectVersionType(String versionName) {
        if (!isStandardVersionName(versionName)) {
            throw new IllegalArgumentException(versionName + " is not a standard version name");
        }

        int legacyVersionType;
        String[] tokens = versionName.split("\\.");
        switch (tokens.length) {
            case 3:
                legacyVersionType = VERSION_TYPE_0;
                break;
            case 4:
                switch (tokens[3].length()) {
                    case 2:
                        legacyVersionType = VERSION_TYPE_2;
                        break;
                    case 3:
                        legacyVersionType = VERSION_TYPE_3;
                        break;
                    case 5:
                        legacyVersionType = VERSION_TYPE_5;
                        break;
                    default:
                        throw new IllegalArgumentException("Unexpected version name format: " + versionName);
                }
                break;
            default:
                throw new IllegalArgumentException("Unexpected version name format: " + versionName);
        }

        return legacyVersionType;
    }

    /**
     * The AppVersion overloads of the field getters throw on a non-standard code, while the int
     * overloads skip that check.
     */
    public static int getMajor(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }

        return getMajor(versionCode);
    }

    public static int getMajor(int versionCode) {
        return versionCode / VERSION_CODE_MAJOR_MULTIPLIER;
    }

    public static int getMinor(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }

        return getMinor(versionCode);
    }

    public static int getMinor(int versionCode) {
        return versionCode % VERSION_CODE_MAJOR_MULTIPLIER / VERSION_CODE_MINOR_MULTIPLIER;
    }

    public static int getPatch(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }

        return getPatch(versionCode);
    }

    public static int getPatch(int versionCode) {
        return versionCode % VERSION_CODE_MINOR_MULTIPLIER / VERSION_CODE_PATCH_MULTIPLIER;
    }

    public static int getBranch(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }

        return getBranch(versionCode);
    }

    public static int getBranch(int versionCode) {
        return versionCode % VERSION_CODE_PATCH_MULTIPLIER / VERSION_CODE_BRANCH_MULTIPLIER;
    }

    public static int getFlavor(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }

        return getFlavor(versionCode);
    }

    public static int getFlavor(int versionCode) {
        return versionCode % VERSION_CODE_BRANCH_MULTIPLIER;
    }

    /**
     * The type comes from the version name, so the name must be standard, carry a revision and
     * match the code; otherwise detectVersionType or the type 0 case throws.
     */
    public static int getRevision(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }

        return getRevision(versionCode, detectVersionType(version));
    }

    /**
     * Type 2 reads the branch digits, type 3 the flavor digits and type 5 the whole low five
     * digits, so 312,345,678 yields 45, 678 and 45678 respectively. The code's range is not
     * checked here.
     */
    public static int getRevision(int versionCode, int versionType) {
        switch (versionType) {
            case VERSION_TYPE_0:
                throw new IllegalArgumentException("There's no revision field in version type 0");
            case VERSION_TYPE_2:
                return getBranch(versionCode);
            case VERSION_TYPE_3:
                return getFlavor(versionCode);
            case VERSION_TYPE_5:
                return versionCode % VERSION_CODE_PATCH_MULTIPLIER;
            default:
                throw new IllegalArgumentException("Unexpected version type: " + versionType);
        }
    }

    public static int getMaskedVersionCode(@NonNull AppVersion version,
                                           boolean includeMajor,
                                           boolean includeMinor,
                                           boolean includePatch,
                                           boolean includeBranch) {
        return getMaskedVersionCode(version.getVersionCode(), includeMajor, includeMinor, includePatch, includeBranch);
    }

    /**
     * Rebuilds a code from the chosen fields and leaves the rest zero, and flavor is never carried
     * over. With 312,345,678, keeping major, minor and patch gives 312,300,000, and adding branch
     * gives 312,345,000.
     */
    public static int getMaskedVersionCode(int versionCode,
                                           boolean includeMajor,
                                           boolean includeMinor,
                                           boolean includePatch,
                                           boolean includeBranch) {
        int versionCodeWithMaskedBranch = 0;
        if (includeMajor) {
            versionCodeWithMaskedBranch += getMajor(versionCode) * VERSION_CODE_MAJOR_MULTIPLIER;
        }

        if (includeMinor) {
            versionCodeWithMaskedBranch += getMinor(versionCode) * VERSION_CODE_MINOR_MULTIPLIER;
        }

        if (includePatch) {
            versionCodeWithMaskedBranch += getPatch(versionCode) * VERSION_CODE_PATCH_MULTIPLIER;
        }

        if (includeBranch) {
            versionCodeWithMaskedBranch += getBranch(versionCode) * VERSION_CODE_BRANCH_MULTIPLIER;
        }

        return versionCodeWithMaskedBranch;
    }

    /**
     * The bounds allow a major field from 1 to 20, and the upper bound stays below
     * Integer.MAX_VALUE.
     */
    public static boolean isStandardVersionCode(int versionCode) {
        return 100_000_000 <= versionCode && versionCode <= 2_099_999_999;
    }
}
