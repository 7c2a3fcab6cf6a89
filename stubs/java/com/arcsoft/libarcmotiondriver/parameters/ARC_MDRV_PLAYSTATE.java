package com.arcsoft.libarcmotiondriver.parameters;

// Stand-in for the ArcSoft motion driver's play state, written by the engine (3 = stopped).
public class ARC_MDRV_PLAYSTATE {
    public int state;
}
