/*
 * Builds a concrete Asset for an AssetType. buildAsset maps each listed enum value to its
 * subclass, and createAsset creates it by reflection, attaches the Uri and assigns an id made of
 * the asset's type name plus the current time in milliseconds. Creation failures yield null rather
 * than an exception, so callers of buildAsset must handle a null result.
 */
package com.cyvetec.mediasdk.template;

import android.net.Uri;

/**
 * 素材库
 */
public class AssetMgr {

    public static Asset buildAsset(AssetType type, Uri uri) {
        Asset oAsset = null;
        switch (type) {
            case VIDEO:
                oAsset = createAsset(VideoAsset.class, uri);
                break;
            case AUDIO:
                oAsset = createAsset(AudioAsset.class, uri);
                break;
            case IMAGE:
                oAsset = createAsset(ImageAsset.class, uri);
                break;
            case IMAGESEQ:
                oAsset = createAsset(ImageSeqAsset.class, uri);
                break;
            case TITTLE:
                oAsset = createAsset(TittleAsset.class, uri);
                break;
            case WIDGET:
                oAsset = createAsset(WidgetAsset.class, uri);
                break;
            default:
                // Reached for any AssetType value not listed above; a null type fails earlier,
                // when the switch dereferences it.
                throw new IllegalStateException("No asset of that type!");
        }
        return oAsset;
    }

    /**
     * 创建asset，目前支持的素材
     *
     * @param oClass Asset_*.class
     * @param uri    相册路径、文件路径（相对SD卡）、assets路径（自带素材等的路径）
     * @param <T>
     * @return Asset
     */

    private static <T extends Asset> Asset createAsset(Class<T> oClass, Uri uri) {
        Asset oAsset = null;
        try {
            // newInstance needs an accessible no-argument constructor. The id below reads
            // getAssetType, so it relies on the subclass constructor having set a type, as
            // AudioAsset's does.
            oAsset = oClass.newInstance();
            oAsset.setUri(uri);
            oAsset.setId(oAsset.getAssetType().toString() + String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return oAsset;
    }

}
