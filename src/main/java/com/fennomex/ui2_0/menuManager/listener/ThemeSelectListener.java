/*
 * Reports a selection from a list, given as a type and an int.
 */
package com.fennomex.ui2_0.menuManager.listener;

/**
 * 滤镜/过渡/主题 选择
 */

public interface ThemeSelectListener extends MenuListener{
    void onThemeSelected(int type, int index);
}
