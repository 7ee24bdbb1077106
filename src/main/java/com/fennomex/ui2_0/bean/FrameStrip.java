/*
 * Holds a list of drawables with float start and end positions.
 */
package com.fennomex.ui2_0.bean;

import android.graphics.drawable.Drawable;

import java.util.List;

public class FrameStrip {
    public float startPos;
    public List<Drawable> frames;
    public float endPos;
}
