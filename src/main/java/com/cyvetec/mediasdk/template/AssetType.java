/*
 * Kinds of Asset; VideoProcessor builds VIDEO, IMAGE and AUDIO ones.
 */
package com.cyvetec.mediasdk.template;

/**
 * 素材类型
 */
public enum AssetType {
    VIDEO, AUDIO, IMAGE, IMAGESEQ, TITTLE, WIDGET
}
