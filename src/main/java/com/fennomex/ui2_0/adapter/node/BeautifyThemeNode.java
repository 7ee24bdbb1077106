/*
 * Holds one beautify theme and whether it is currently selected.
 */
package com.fennomex.ui2_0.adapter.node;

import com.cyvetec.mediasdk.model.VideoBeautifyTheme;

/**
 * 美化节点
 */

public class BeautifyThemeNode {
    public VideoBeautifyTheme theme;
    public boolean isSelected;
}
