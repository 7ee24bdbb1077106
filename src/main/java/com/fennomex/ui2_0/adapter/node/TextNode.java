/*
 * Holds a piece of text with its node type and selection state.
 */
package com.fennomex.ui2_0.adapter.node;

public class TextNode {
    /** 类型 */
    public int nodeType;

    /** 选中状态 */
    public boolean isSelected;

    public String text;
}
