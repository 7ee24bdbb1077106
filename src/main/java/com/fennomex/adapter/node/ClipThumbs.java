/*
 * Holds thumbnail drawables together with a float start and end.
 */
package com.fennomex.adapter.node;

import android.graphics.drawable.Drawable;

import java.util.List;

public class ClipThumbs {

    public List<Drawable> thumbs;
    public float rangeStart;
    public float rangeEnd;
}
