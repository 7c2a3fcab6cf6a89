/*
 * Reads and writes small settings in the default SharedPreferences: a string code and its
 * timestamp, the current scene type, and two tutorial countdown counters. Writes use apply(),
 * which updates the in-memory values at once and saves to disk in the background. The scene type
 * is stored as a SceneType ordinal. saveSceneType or setScanmode write it, and getScanmode and
 * loadSceneType read it back, so the enum order decides what saved numbers mean.
 */
package com.samsung.android.scan3d.main.arscan.scaninterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback.SceneType;

public class PreferenceHelper {
    private final static String TAG = "PreferenceHelper";

    private static final String objectTutorialPrefKey = "ScanPreviewObjectTutorial";
    private static final String personTutorialPrefKey = "ScanPreviewPersonTutorial";

    private static final String sceneTypePrefKey = "SceneType";

    private static final String KEY_SAMSUNG_ACCOUNT_CC = "pref_key_samsung_account_cc";
    private static final String KEY_SAMSUNG_ACCOUNT_CC_TIME = "pref_key_samsung_account_cc_time";

    /**
     * Returns "NONE" both for a null context and when nothing was saved, so callers cannot tell
     * these cases apart.
     */
    public static String loadSACc(Context context) {
        if (context == null) return "NONE";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_SAMSUNG_ACCOUNT_CC, "NONE");
    }

    public static void saveSACc(Context context, String cc) {
        if (context == null) {
            Log.d(TAG, "saveSACc context is null");
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SAMSUNG_ACCOUNT_CC, cc);
        editor.apply();
    }

    /**
     * A result of 0 means either a null context or an unset time.
     */
    public static long loadSACcTime(Context context) {
        if (context == null) return 0;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(KEY_SAMSUNG_ACCOUNT_CC_TIME, 0);
    }

    public static void saveSACcTime(Context context, long time) {
        if (context == null) {
            Log.d(TAG, "saveSACcTime context is null");
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_SAMSUNG_ACCOUNT_CC_TIME, time);
        editor.apply();
    }


    /**
     * Any stored number other than PORTRAIT's ordinal maps to OBJECT, including out-of-range
     * values. With the current enum, PORTRAIT is 0 and OBJECT is 1.
     */
    public static SceneType loadSceneType(Context context) {
        if (context == null) {
            Log.d(TAG, "loadSceneType context is null");
            return SceneType.OBJECT;
        }
        int res = getScanmode(context);
        Log.d(TAG, "loadSceneType:" + res);
        if(res==SceneType.PORTRAIT.ordinal()) return SceneType.PORTRAIT;
        return SceneType.OBJECT;
    }

    /**
     * sceneType must be non-null, since its ordinal is what gets stored.
     */
    public static void saveSceneType(Context context, SceneType sceneType) {

        if (context == null) {
            Log.d(TAG, "saveSceneType context is null");
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(sceneTypePrefKey, sceneType.ordinal());
        editor.apply();
        Log.d(TAG, "saveSceneType:"+sceneType);


    }

    /**
     * Reads 3 when the key was never written. decreaseObjectTutorialPreference lowers the same
     * key.
     */
    public static int checkObjectTutorialPrefernece(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int res=prefs.getInt(objectTutorialPrefKey, 3);
        Log.d(TAG, "checkObjectTutorialPrefernece:"+res);
        return res;
    }

    /**
     * Reads, subtracts one and writes with no lower bound, so from the default 3 successive calls
     * give 2, 1, 0 and then -1.
     */
    public static void decreaseObjectTutorialPreference(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int previousValue = prefs.getInt(objectTutorialPrefKey, 3);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(objectTutorialPrefKey, previousValue-1);
        editor.apply();
    }

    /**
     * Uses its own key, so the person counter counts down separately from the object counter.
     */
    public static int checkPersonTutorialPrefernece(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int res = prefs.getInt(personTutorialPrefKey, 3);
        Log.d(TAG, "checkPersonTutorialPrefernece:"+res);
        return res;
    }

    public static void decreasePersonTutorialPreference(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int previousValue = prefs.getInt(personTutorialPrefKey, 3);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(personTutorialPrefKey, previousValue-1);
        editor.apply();
    }

    /**
     * Lowercases with the default locale and accepts only person, thing, object or portrait. Any
     * other string returns without writing, so the previous scene type stays. For example,
     * "Person" stores 0 and "Thing" stores 1.
     */
    public static void setScanmode(Context context, String mode ){

        if (mode == null){
            Log.d(TAG, "type == null");
            return;
        }
        Log.d(TAG,"setScanmode : " + mode);
        mode = mode.toLowerCase();

        if (!mode.equals("person") && !mode.equals("thing") && !mode.equals("object") && !mode.equals("portrait"))
        {
            return;
        }
        // Check mode option
        SceneType type;
        // "person" and "portrait" map to PORTRAIT.
        if (mode.equals("person") || mode.equals("portrait"))
        {
            type = SceneType.PORTRAIT;
        }
        else //"thing" and other values
            {
            // Only "thing" and "object" reach this branch, since every other string has already
            // returned.
            type = SceneType.OBJECT;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(sceneTypePrefKey, type.ordinal());
        editor.apply();
        Log.d(TAG,"setScanmode apply : "+ type.ordinal());

    }


    /**
     * Returns the raw stored ordinal without validating it, or OBJECT's ordinal when unset.
     */
    public static int getScanmode(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(sceneTypePrefKey, SceneType.OBJECT.ordinal());
    }
}
