/*
 * Maps a rectangle in 0..1 normalized coordinates to where it lands after the frame is turned by a
 * multiple of 90 degrees. rotateRect uses direct formulas for each angle. It calls applyRotation
 * only to get a fresh RectF, then overwrites that rect's coordinates. Called on its own,
 * applyRotation rotates two corners about the origin with cosine and sine values chosen from the
 * angle.
 */
package com.fennomex.ui2_0.util;

import android.graphics.RectF;

/**
 * 旋转工具类
 */
public class RectRotator {
    /** 将 0~1 归一化坐标的矩形按 90 度的整数倍旋转，其他角度原样返回 */
    public static RectF rotateRect(RectF r, float rotateDegrees) {
        RectF returnRect = r;
        // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90. Only 0, ±90, ±180 and ±270
        // pass the next check.
        float rotate = rotateDegrees % 360;
        if (rotate % 90 == 0) {
            returnRect = applyRotation(new RectF(), rotate);
            // Example for 90 with r = (left 0.1, top 0.2, right 0.3, bottom 0.7): the result is
            // (0.3, 0.1, 0.8, 0.3), so a tall rect becomes a wide one.
            if (rotate == 90) {
                returnRect.left = 1 - r.bottom;
                returnRect.top = r.left;
                returnRect.right = 1 - r.top;
                returnRect.bottom = r.right;
            } else if (rotate == -90) {
                returnRect.left = r.top;
                returnRect.top = 1 - r.right;
                returnRect.right = r.bottom;
                returnRect.bottom = 1 - r.left;

            } else if (Math.abs(rotate) == 180) {
                returnRect.left = 1 - r.right;
                returnRect.top = 1 - r.bottom;
                returnRect.right = 1 - r.left;
                returnRect.bottom = 1 - r.top;
            } else if (rotate == 270) {
                returnRect.left = r.top;
                returnRect.top = 1 - r.right;
                returnRect.right = r.bottom;
                returnRect.bottom = 1 - r.left;
            } else if (rotate == 0) {
                // For 0, and for angles that are not multiples of 90, the input object itself is
                // returned, not a copy.
                returnRect = r;
            } else if (rotate == -270){
                returnRect.left = 1 - r.bottom;
                returnRect.top = r.left;
                returnRect.right = 1 - r.top;
                returnRect.bottom = r.right;
            }
        }
        return returnRect;
    }

    public static RectF applyRotation(RectF r, float rotate) {
        // Angles not listed below keep these starting values, cos 0 and sin 1, the same as for 90.
        float cosAngle = 0;
        float sinAngle = 1;
        float tempLeft = r.left;
        float tempBottom = r.bottom;
        if (rotate == 90) {
            cosAngle = 0;
            sinAngle = 1;
        } else if (rotate == -90) {
            sinAngle = -1;

        } else if (Math.abs(rotate) == 180) {
            sinAngle = 0;
            cosAngle = -1;
        } else if (rotate == 270) {
            sinAngle = -1;
        } else if (rotate == 0) {
            cosAngle = 1;
            sinAngle = 0;
        }
        // The left-bottom and right-top corners are rotated separately and the result is not
        // reordered. For 180 with r = (1, 2, 3, 4), left becomes -1 and right becomes -3.
        float newLeft = cosAngle * tempLeft - sinAngle * tempBottom;
        float newBottom = tempLeft * sinAngle + tempBottom * cosAngle;
        float newRight = cosAngle * r.right - sinAngle * r.top;
        float newTop = sinAngle * r.right + cosAngle * r.top;
        RectF returnRect = new RectF();
        returnRect.left = newLeft;
        returnRect.top = newTop;
        returnRect.right = newRight;
        returnRect.bottom = newBottom;
        return returnRect;
    }
}
