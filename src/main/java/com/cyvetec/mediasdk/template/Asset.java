/*
 * Holds a material's type, source Uri and id through plain accessors; all three start null, and
 * TittleAsset and WidgetAsset set their type in their constructors.
 */
package com.cyvetec.mediasdk.template;

import android.net.Uri;

/**
 * 素材：类型、来源和编号
 */
public class Asset {
    private AssetType assetType;
    private Uri uri;
    private String id;

    public AssetType getAssetType() {
        return assetType;
    }

    public void setAssetType(AssetType assetType) {
        this.assetType = assetType;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
