package com.cyvetec.mediasdk.utils;

import android.content.Context;

import com.cyvetec.mediasdk.widget.base.MagicBaseView;

/**
 * What the GL parts need without a reference of their own: the context that raw shaders and asset
 * textures are read with, and the GL view. Both are set by the view's constructor.
 */
public class MagicParams {
    /**
     * Null until the view's constructor sets it. readShaderFromRawResource uses it without a
     * check.
     */
    public static Context context;
    public static MagicBaseView magicBaseView;

    private MagicParams() {
    }
}
