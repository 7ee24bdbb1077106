/*
 * Text editing callbacks for size, color, alignment, a combined alpha/rotate/offset transform,
 * font animation type and content.
 */
package com.fennomex.ui2_0.menuManager.listener;

import com.fennomex.tools.htextview.AnimType;

public interface TextEditListener extends MenuListener {
    void onSizeChanged(int i);

    void onColorChanged(int i);

    void onAlignChanged(int i);
    void onTransformChanged(float alpha , float rotate , float offset);
    void onFontChanged(AnimType animType);
    void onTextChanged(String content);

}
