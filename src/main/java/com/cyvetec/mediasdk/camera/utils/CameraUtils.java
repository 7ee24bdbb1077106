package com.cyvetec.mediasdk.camera.utils;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {

	// find the preview size which has the largest width.
	public static Camera.Size getLargePreviewSize(Camera cameraInstance) {

		Camera.Size ret = null;

		if (cameraInstance != null) {

			List<Camera.Size> size_list = cameraInstance.getParameters().getSupportedPreviewSizes();

			// Throws if the supported list is empty; returns null when no camera is given.
			ret = size_list.get(0);
			
			// A later size wins only with strictly greater width, so on ties the earlier entry
			// stays.
			for (int i = 1; i < size_list.size(); i++){
				if (ret.width < size_list.get(i).width){
					ret = size_list.get(i);
				}
			}
		}
		return ret;
	}
	
	// find picture size whose height/width ratio is between 0.5 and 0.6
	public static Camera.Size getLargePictureSize(Camera cameraInstance) {

		Camera.Size ret = null;

		if (cameraInstance != null) {

			List<Camera.Size> size_list = cameraInstance.getParameters().getSupportedPictureSizes();

			// The first entry is taken without a ratio check, so it is returned when no later size
			// has a height-to-width ratio strictly between 0.5 and 0.6 and a larger width.
			ret = size_list.get(0);
			
			// the ratio between height and width >0.5 and <0.6.
			float pic_ratio = 0.0f;
			for (int i = 1; i < size_list.size(); i++){
				pic_ratio = (float)(size_list.get(i).height) / size_list.get(i).width;
				if (ret.width < size_list.get(i).width && pic_ratio < 0.6f && pic_ratio > 0.5f){
					ret = size_list.get(i);
				}
			}
		}
		return ret;
	}

}
