/*
 * An Asset whose type is set to TITTLE at construction.
 */
package com.cyvetec.mediasdk.template;

/**
 * 标题素材
 */
public class TittleAsset extends Asset {
    public TittleAsset() {
        setAssetType(AssetType.TITTLE);
    }
}
