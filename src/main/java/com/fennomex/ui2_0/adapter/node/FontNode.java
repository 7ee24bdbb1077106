/*
 * Holds a font's display name, its Typeface and whether it is the default.
 */
package com.fennomex.ui2_0.adapter.node;

import android.graphics.Typeface;

public class FontNode {

    /** 字体名称 */
    public String fontName;

    /** 是否是默认 */
    public boolean isDefault;

    public Typeface typeface;
}
