package com.cyvetec.mediasdk.helper;

/**
 * What MagicBaseView.savePicture(SavePictureTask) is handed; the views save pictures by path
 * (MagicMediaCodecView.savePicture(String)), so it carries nothing yet.
 */
public class SavePictureTask {
}
