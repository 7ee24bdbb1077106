package com.cyvetec.mediasdk.utils;

/**
 * A clockwise rotation of the picture in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * Degrees to a rotation: 0, 90, 180 or 270 (360 counts as 0).
     */
    public static Rotation fromInt(int rotation) {
        // Only these exact values are accepted. For example, 450 or -90 throw, so degrees must be
        // brought into 0..360 first.
        switch (rotation) {
            case 0:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            case 360:
                return NORMAL;
            default:
                throw new IllegalStateException(rotation + " is an unknown rotation. Needs to be either 0, 90, 180 or 270!");
        }
    }
}
