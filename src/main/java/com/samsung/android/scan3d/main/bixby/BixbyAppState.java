/*
 * Mutable holder of a screen name and a version string, which
 * BixbyActionHandler.constructAppStateJsonData turns into the app-context JSON; ScreenState lists
 * the screen names.
 */
package com.samsung.android.scan3d.main.bixby;

public class BixbyAppState {


    public static class ScreenState {
        public final static String Camera = "Camera";
        public final static String Gallery = "Gallery";
        public final static String Scan = "Scan";

    }

    public String version = "1.0";
    public String currentscreen = "";

    public BixbyAppState(String screen) {
        currentscreen = screen;
    }
}
