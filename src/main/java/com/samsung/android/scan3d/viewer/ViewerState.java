/*
 * Holds the viewer's shared constants: callback ids, UI position codes, joint and rigging point
 * indices, and enums for the previous mode, binding type, rigging UI state and manual rigging
 * touch state. Nothing here has behavior; other code compares against these values, so changing a
 * number changes the meaning of every value passed or compared with it.
 */
package com.samsung.android.scan3d.viewer;

public class ViewerState {


    public enum prevViewerMode {
        SCANVIEW,
        GALLERY,
        LOAD,
    }


    /**
     * The value is "VIEWER", which differs from the constant's name, so readers must match on the
     * value.
     */
    public static final String VIEWER_MODE = "VIEWER";
    public static final String CONFIRM_VIEW_MODE = "CONFIRM_VIEW_MODE";


    ////////////////////////////// viewer callback ID ///////////////////////////////
    public static class ViewerCallbackID {
        /**
         * Ids 1 to 15 are all distinct; a new id needs an unused number so receivers can still
         * tell callbacks apart.
         */
        public static final int MAKE_THUMBNAIL_FILE_SUCCESS             = 1;
        public static final int MAKE_THUMBNAIL_FILE_FAIL                = 2;
        public static final int SAVE_DONE_AGIF_FILE                     = 3;
        public static final int MAKE_SKELETON_FILE_RIGGING_DONE         = 4;
        public static final int MAKE_SKELETON_FILE_RIGGING_FAIL         = 5;
        public static final int MAKE_VIEWER_OBJ_MTL_FILE_UPDATE         = 6;
        public static final int MAKE_VIEWER_JW_FILE                     = 7;
        public static final int DONE_RIGGING_CANCEL                     = 8;
        public static final int START_AGIF_FILE                         = 9;
        public static final int SHOW_RESET_BUTTON                       = 10;
        public static final int LOADING_DONE_NEXT_MODEL                 = 11;

        public static final int MANUAL_RIGGING_INIT_DONE                = 12;
        public static final int CHECK_BOUNDARY_MANUAL_RIGGING           = 13;

        public static final int STOP_JUMP_MOTION                        = 14;
        public static final int MAKE_VIEWER_ROTATED_OBJ                 = 15;
    }


    ////////////////////////////// viewer ui gif position  //////////////////////////////
    public static class GIF_POS{

        /**
         * Only two positions, 0 and 1.
         */
        public static final int MORE = 0;
        public static final int VIEWER = 1;
    }


    ////////////////////////////////// Animation JointPoint /////////////////////////////
    public static class JointPoint {
        /**
         * Nine contiguous indices, 0 to 8, so they can be walked as a range.
         */
        public static final int mPoint0 = 0;
        public static final int mPoint1 = 1;
        public static final int mPoint2 = 2;
        public static final int mPoint3 = 3;
        public static final int mPoint4 = 4;
        public static final int mPoint5 = 5;
        public static final int mPoint6 = 6;
        public static final int mPoint7 = 7;
        public static final int mPoint8 = 8;

    }


    ////////////////////////////////// Rigging points /////////////////////////////
    public static class RIGGINGPOINT {
        /**
         * These indices are neither contiguous nor listed in numeric order (4, 5, 7, 9, 11, 13,
         * 15, 16, 18), so they cannot be walked as a range and each must be used by name.
         */
        public static final int HS_AB_ANKLELEFT     = 7;
        public static final int HS_AB_HEADORIENT    = 4;
        public static final int HS_AB_HIPRIGHT      = 9;
        public static final int HS_AB_HIPLEFT       = 5;
        public static final int HS_AB_SHOULDERLEFT  = 13;
        public static final int HS_AB_SHOULDERRIGHT = 16;
        public static final int HS_AB_WRISTLEFT     = 15;
        public static final int HS_AB_WRISTRIGHT    = 18;
        public static final int HS_AB_ANKELRIGHT    = 11;

    }


    public enum BindingType {
        NONE,
        AUTO_RIGGING,
        MANUAL_RIGGING
    }

    public enum RiggingUIState {
        INIT,
        ATTACH,
        CANCEL,
        PROCESSING_CANCEL,
        EDIT_RIGGING,
        DONE
    }

    /**
     * NONE plus the three phases of a touch gesture: down, move and up.
     */
    public enum ManualRiggingTouchState {
        NONE,
        DOWN,
        MOVE,
        UP
    }



}
