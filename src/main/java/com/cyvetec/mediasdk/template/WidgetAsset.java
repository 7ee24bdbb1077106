/*
 * An Asset whose type is set to WIDGET at construction.
 */
package com.cyvetec.mediasdk.template;

/**
 * 挂件素材
 */
public class WidgetAsset extends Asset {
    public WidgetAsset() {
        setAssetType(AssetType.WIDGET);
    }
}
