package com.fennomex.View.model;

import android.graphics.drawable.Drawable;

import com.fennomex.adapter.loader.DrawableTask;

import java.util.List;

/**
 * One clip of the audio timeline's thumbnail strip: the range it covers (fractions of the strip),
 * its frames and the task that loads them.
 */
public class PreviewItem {
    public List<Drawable> drawables;
    public int duration;
    /**
     * Both ratios are fractions of the whole strip's length, not of this clip's own duration.
     */
    public float startRatio;
    public float endRatio;
    // The clip's node type: 1 image, 2 video.
    public int clipType;
    // The clip's file path.
    public String filePath;
    public DrawableTask loader;
}
