package com.samsung.android.hardware.context;

/** Stands in for the platform's sensor hub event: its context type and, for auto rotation, the angle. */
public class SemContextEvent {
    public final Type semContext;
    private final AutoRotation autoRotation;

    public SemContextEvent(int type, int angle) {
        semContext = new Type(type);
        autoRotation = new AutoRotation(angle);
    }

    public AutoRotation getAutoRotationContext() {
        return autoRotation;
    }

    public static class Type {
        private final int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class AutoRotation {
        private final int angle;

        AutoRotation(int angle) {
            this.angle = angle;
        }

        public int getAngle() {
            return angle;
        }
    }
}
