/*
 * Integer codes shared by human-tracking parameters and results: device orientation and roll,
 * camera facing, orientation priority, per-feature expression states, hand and gesture masks,
 * tracking-mode flags and fixed point counts. Some families are single-bit flags that combine with
 * OR, while others are plain enumerations compared by equality, so each family has to be read by
 * its own rule.
 */
package com.arcsoft.libarchumantracking.parameters;

public class ARC_HT_CommonValues {
    /**
     * Orientation codes start at 1, so 0 is not one of them; they are ordinal codes, unlike the
     * ARC_HT_ROLL_* values, which hold degrees.
     */
    public static final int ARC_HT_DEVCIE_ORIENT_0   = 0x1;  /* 设备的放置方向 0*/
    public static final int ARC_HT_DEVCIE_ORIENT_90  = 0x2;  /* 设备的放置方向 90*/
    public static final int ARC_HT_DEVCIE_ORIENT_180 = 0x3;  /* 设备的放置方向 180*/
    public static final int ARC_HT_DEVCIE_ORIENT_270 = 0x4;  /* 设备的放置方向 270*/

    public static final int ARC_HT_ORIENT_BASE_IMAGE    = 1; /* Orient 参数基于 IMAGE*/
    public static final int ARC_HT_ORIENT_BASE_DEVCIE_ROLL = 2; /* Orient 参数基于 设备的 ROLL */

    public static final int ARC_HT_CAMERA_REAR  = 0x00;
    public static final int ARC_HT_CAMERA_FRONT = 0x01;


    /**
     * Orientation-priority codes are not in degree order: 270 is 0x5 and 180 is 0x6.
     */
    public static final int ARC_HT_OPF_0_ONLY                       = 0x3;
    public static final int ARC_HT_OPF_90_ONLY                      = 0x4;
    public static final int ARC_HT_OPF_270_ONLY                     = 0x5;
    public static final int ARC_HT_OPF_180_ONLY                     = 0x6;
    public static final int ARC_HT_OPF_0_HIGHER_EXT                 = 0x8;

    public static final int ARC_HT_EYE_NORMAL_STATUS      = 0; /* 眼睛处于正常状态 */

    public static final int ARC_HT_MOUTH_NORMAL_STATUS    = 0; /*嘴巴处于正常状态 */
    public static final int ARC_HT_MOUTH_OPEN_STATUS      = 1; /*嘴巴处于张嘴状态 */

    public static final int ARC_HT_EYEBROW_NORMAL_STATUS    = 0; /* 眉毛处于正常状态 */
    public static final int ARC_HT_EYEBROW_RAISE_STATUS     = 1; /* 眉毛挑起状态 */

    /**
     * Tongue states run 0 to 4 as plain values, not bits, so one value holds exactly one state.
     */
    public static final int ARC_HT_TONGUE_NORMAL_STATUS    = 0; /*舌头处于正常状态 */
    public static final int ARC_HT_TONGUE_UP_STATUS        = 1; /*舌头处于上状态 */
    public static final int ARC_HT_TONGUE_DOWN_STATUS      = 2; /*舌头处于下状态 */
    public static final int ARC_HT_TONGUE_RIGHT_STATUS     = 3; /*舌头处于右状态 */
    public static final int ARC_HT_TONGUE_LEFT_STATUS      = 4; /*舌头处于左状态 */

    /* 用于鼓腮状态 */
    public static final int ARC_HT_DRUM_NORMAL_STATUS    = 0; /* 正常状态*/
    /**
     * Left is 1 and right is 2, so both (3) equals left | right.
     */
    public static final int ARC_HT_DRUM_LEFT_STATUS      = 1; /* 左侧鼓腮*/
    public static final int ARC_HT_DRUM_RIGHT_STATUS     = 2; /* 右侧鼓腮*/
    public static final int ARC_HT_DRUM_BOTH_STATUS      = 3; /* 两侧鼓腮*/

    /* 用于眨眼状态 */
    public static final int ARC_HT_LEFT_EYE_BLINK        = 1; /* 左眼睁眼闭眼状态*/
    /**
     * Left is 1 and right is 2, so both eyes (3) equals left | right.
     */
    public static final int ARC_HT_RIGHT_EYE_BLINK       = 2; /* 右眼睁眼闭眼状态*/
    public static final int ARC_HT_BOTH_EYES_BLINK_STATUS   = 3; /* 两个眼睛睁眼闭眼状态*/

    /* 用于点头摇头状态*/
    public static final int ARC_HT_HEAD_SHAKE_STATUS     = 1;               /* 用户摇头状态*/
    /**
     * Nod shares the value 1 with head shake, so the value alone does not say which motion it
     * reports.
     */
    public static final int ARC_HT_NOD_HEAD_STATUS       = 1;               /* 用户点头*/

    public static final int ARC_HT_HEAD_NORM_ANGLE       = 0;               /* 用户点头0度 或摇头0度 */

    public static final int ARC_HT_HEAD_POSE_NORMAL      = 0;               /* 头部处于正常状态 */

    /* 用于舞动手势 */
    public static final int ARC_HT_HAND_NONE           = 0x00000000;     /* 没有检测到手 */
    /**
     * Left and right are the bits 0x1 and 0x2, and ANY is their union 0x3.
     */
    public static final int ARC_HT_HAND_LEFT           = 0x00000001;     /* 只检测左手 */
    public static final int ARC_HT_HAND_RIGHT          = 0x00000002;     /* 只检测右手 */
    public static final int ARC_HT_HAND_ANY            = 0x00000003;     /* 检测双手 */
    /**
     * Each gesture code is a single distinct bit, so several can be combined in one mask; palm's
     * 0x2 equals ARC_HT_HAND_RIGHT, so one field cannot hold both a gesture mask and a hand mask
     * without ambiguity.
     */
    public static final int ARC_HT_HAND_MUTE_DEF       = 0x00000010;
    public static final int ARC_HT_HAND_VSIGN_DEF      = 0x00000008;     /* V手势 */
    public static final int ARC_HT_HAND_PALM_DEF       = 0x00000002;     /* 手掌手势==五指张开 */
    public static final int ARC_HT_HAND_THUMBUP_DEF    = 0x00000020;     /* 点赞手势 */
    public static final int ARC_HT_HAND_SINGLEFINGER_DEF = 0x00000040;  /* 单手指 */
    public static final int ARC_HT_HAND_HEARTONE_DEF   = 0x00000080;   /* 单手比心 */
    public static final int ARC_HT_HAND_HEARTDOWN_DEF  = 0x00000100;     /* 双手比心 */


    /**
     * Roll values are real degrees, unlike the ordinal ARC_HT_DEVCIE_ORIENT_* codes.
     */
    public static final int ARC_HT_ROLL_0 = 0;
    public static final int ARC_HT_ROLL_90 = 90;
    public static final int ARC_HT_ROLL_180 = 180;
    public static final int ARC_HT_ROLL_270 = 270;


    /**
     * Each mode is a distinct bit, so modes combine with OR; for example FACE | HAND is 0x1 | 0x4
     * = 0x5.
     */
    public static final int ARC_HT_MODE_FACE            = 0x00000001;
    public static final int ARC_HT_MODE_BODY            = 0x00000002;
    public static final int ARC_HT_MODE_HAND            = 0x00000004;
    public static final int ARC_HT_MODE_TRS             = 0x00000020;  /* 启用变换信息*/
    public static final int ARC_HT_MODE_FACE2D          = 0x00000080;  /* 跟踪2D 骨架点*/
    public static final int ARC_HT_MODE_GESTURE         = 0x00000010;  /* 跟踪手势点*/
    public static final int ARC_HT_MODE_MOUTH           = 0x00000040;  /* 跟踪口型点*/

    public static final int ARC_HT_HAND_POINT_NUM    = 21;/* 手部点位的个数*/
    public static final int ARC_HT_VEE_MAX_FACE_NUM  =  1;
    /**
     * Unlike its neighbours this count is not final, so it is not a compile-time constant and can
     * be reassigned at runtime, changing the value every reader sees.
     */
    public static       int ARC_HT_MAX_FACE_NUM  =  5;
    public static final int ARC_HT_MAX_BODYE_NUM  =   5;
    public static final int ARC_HT_VEE_MAX_EXPRESS_NUM = 68;

    /**
     * Works out to 68 + 129 = 197 points.
     */
    public static final int ARC_HT_FACIAL_POINTS_NUM   =(ARC_HT_VEE_MAX_EXPRESS_NUM + 129); /* 表示面部动画点位的个数*/

    public static final int ARC_HT_BODY_POINT_NUM         =16;  /*获取跟踪上人体骨架点的个数 */
    public static final int ARC_HT_BVH_JOINTS_NUM         =12;  /*获取跟踪的BVH骨架点个数 */

    /**
     * Same count as ARC_HT_HAND_POINT_NUM, both 21.
     */
    public static final int ARC_HT_HAND_SKELETON_NUM    =21;  /*获取跟踪的Hand骨架点个数 */
            

    public static final int ARC_HT_TRS_POINT_NUM         =17;  /*变换信息点的个数 */
            
    /**
     * Visibility flag per point: 1 visible, 0 not.
     */
    public static final int ARC_HT_POINT_VISABLE =1; /* 点位可见 */
    public static final int ARC_HT_POINT_INVISABLE = 0; /* 点位不可见 */       
}
