package com.arcsoft.libarcmotiondriver.parameters;

// Stand-in for the ArcSoft motion driver's integer out-parameter: the engine writes value.
public class ARC_MDRV_Integer {
    public int value;

    public ARC_MDRV_Integer(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
