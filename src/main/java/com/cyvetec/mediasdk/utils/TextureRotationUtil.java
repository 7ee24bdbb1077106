package com.cyvetec.mediasdk.utils;

import com.cyvetec.mediasdk.psd.ViewRect;

/**
 * Vertex and texture coordinates of the full-frame quad, drawn as a triangle strip: bottom left,
 * bottom right, top left, top right.
 */
public class TextureRotationUtil {

    /**
     * Two floats (x, y) per vertex, in the order the class comment gives.
     */
    public static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * The bottom of the quad samples texture row t = 1, so a bitmap uploaded top row first shows
     * upright.
     */
    public static final float TEXTURE_NO_ROTATION[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public static final float TEXTURE_ROTATED_90[] = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    public static final float TEXTURE_ROTATED_180[] = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    public static final float TEXTURE_ROTATED_270[] = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtil() {
    }

    /**
     * With no flip, this returns one of the shared static tables. Writing into the result would
     * change every later call.
     */
    public static float[] getRotation(final Rotation rotation, final boolean flipHorizontal,
                                      final boolean flipVertical) {
        float[] rotatedTex;
        switch (rotation) {
            case ROTATION_90:
                rotatedTex = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotatedTex = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotatedTex = TEXTURE_ROTATED_270;
                break;
            case NORMAL:
            default:
                rotatedTex = TEXTURE_NO_ROTATION;
                break;
        }
        // Flips build new arrays, so the shared tables are never written.
        if (flipHorizontal) {
            rotatedTex = new float[]{
                    flip(rotatedTex[0]), rotatedTex[1],
                    flip(rotatedTex[2]), rotatedTex[3],
                    flip(rotatedTex[4]), rotatedTex[5],
                    flip(rotatedTex[6]), rotatedTex[7],
            };
        }
        // Both flips together turn TEXTURE_NO_ROTATION into TEXTURE_ROTATED_180. For example,
        // (0,1) becomes (1,0).
        if (flipVertical) {
            rotatedTex = new float[]{
                    rotatedTex[0], flip(rotatedTex[1]),
                    rotatedTex[2], flip(rotatedTex[3]),
                    rotatedTex[4], flip(rotatedTex[5]),
                    rotatedTex[6], flip(rotatedTex[7]),
            };
        }
        return rotatedTex;
    }

    /**
     * As above, then each coordinate is moved into the crop rect, which is in texture units: x 0..1
     * becomes left..right and y 0..1 becomes top..bottom, so only the rect is sampled.
     */
    public static float[] getRotation(final Rotation rotation, final boolean flipHorizontal,
                                      final boolean flipVertical, ViewRect rect) {
        // Always returns a new array, so unlike the three-argument form, its result may be
        // changed.
        float[] tex = getRotation(rotation, flipHorizontal, flipVertical);
        float[] cropped = new float[tex.length];
        for (int i = 0; i < tex.length; i += 2) {
            // Example: with left 0.25 and right 0.75, x 0 becomes 0.25 and x 1 becomes 0.75.
            cropped[i] = rect.left + tex[i] * (rect.right - rect.left);
            cropped[i + 1] = rect.top + tex[i + 1] * (rect.bottom - rect.top);
        }
        return cropped;
    }

    private static float flip(final float i) {
        // The tables hold only 0 and 1, so every value other than 0 maps to 0.
        if (i == 0.0f) {
            return 1.0f;
        }
        return 0.0f;
    }
}
