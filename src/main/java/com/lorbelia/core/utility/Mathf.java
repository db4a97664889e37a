/*
 * Static float helpers for plane geometry: a signed angle at a shared vertex, clamping to a range,
 * and Euclidean distance.
 */
package com.lorbelia.core.utility;

public final class Mathf {
    private Mathf() {
    }

    // signed angle in degrees between the vectors (a1 -> a2) and (a1 -> a3)
    public static float angle(float a1x, float a1y, float a2x, float a2y, float a3x, float a3y) {
        double v1x = a2x - a1x;
        double v1y = a2y - a1y;
        double v2x = a3x - a1x;
        double v2y = a3y - a1y;
        // The cross product divided by both lengths is the sine, so results stay within -90..90;
        // a1 (0,0), a2 (1,0), a3 (0,1) gives 90.
        return (float) Math.toDegrees(Math.asin((v1x * v2y - v2x * v1y) / (Math.sqrt(v1x * v1x + v1y * v1y) * Math.sqrt(v2x * v2x + v2y * v2y))));
    }

    public static float clamp(float value, float min, float max) {
        return value > max ? max : value < min ? min : value;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }
}
