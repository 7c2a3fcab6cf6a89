/*
 * Groups the smart tip constants into nested holder classes: popup mode, pointing direction, popup
 * state, rotation, screen id and preference key. Of these, the shown classes use mode.TRANSLUCENT,
 * state.DISMISSED and state.EXPANDED, and pref.SCAN_3D_VIEWER.
 */
package com.samsung.android.scan3d.util.smarttips;

import android.view.Surface;

public class SmartTipsDefine {

    public static class mode {
        public static final int NORMAL = 0;
        public static final int TRANSLUCENT = 1;
    }

    public static class direction {
        public static final int DEFAULT = -1;
        public static final int TOP_LEFT = 0;
        public static final int TOP_RIGHT = 1;
        public static final int BOTTOM_LEFT = 2;
        public static final int BOTTOM_RIGHT = 3;
    }

    /**
     * SmartTipsBase compares the states its popup reports against these values.
     */
    public static class state {
        public static final int DISMISSED = 0;
        public static final int HINT = 1;
        public static final int EXPANDED = 2;
    }

    /**
     * Each activity angle maps to a Surface constant a quarter turn away: activity 0 is
     * ROTATION_90, 90 is ROTATION_0 and 180 is ROTATION_270.
     */
    public static class rotation {
        public static final int ACTIVITY_0 = Surface.ROTATION_90;
        public static final int ACTIVITY_90 = Surface.ROTATION_0;
        public static final int ACTIVITY_180 = Surface.ROTATION_270;
    }

    public static class activity {
        public static final int PREVIEW = 0;
        public static final int IMAGE = 1;
        public static final int AR = 2;
    }
    public static class pref {
        /**
         * Preference key under which the viewer's shown flag is stored.
         */
        public static final String SCAN_3D_VIEWER = "Scan3DViewerSmartTips";
    }
}
