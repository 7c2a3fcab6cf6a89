/*
 * Integer constants in two nested holder classes: PAGE holds page indices numbered 0 to 5, and
 * RESULT holds result codes.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage.util;

public class PreconditionState {
    public static class PAGE {
        public static final int BV_INTRO = 0;
        public static final int PARTNERS = 1;
        public static final int PERMISSION = 2;
        public static final int ACCOUNT = 3;
        public static final int UPDATE = 4;
        public static final int TUTORIAL = 5;
    }

    public static class RESULT {
        public static final int INTRO_OK = 1;
        public static final int SHOW_GOOGLE_PERMISSION_POPUP = 2;
        public static final int UPDATE_OK = 3;
        /**
         * RESULT uses the values 1, 2, 3 and 5; no constant here takes 4.
         */
        public static final int SHOW_TUTORIAL = 5;
    }
}
