/*
 * Robolectric test of the static CameraEngine running against ShadowCamera. It registers a back
 * camera (id 0, orientation 90) and a front camera (id 1, orientation 270), then opens, previews,
 * switches and takes a picture. The @After step releases the camera after each test so that the
 * static state does not carry over into the next one.
 */
package com.cyvetec.mediasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.cyvetec.mediasdk.camera.CameraEngine;
import com.cyvetec.mediasdk.camera.utils.CameraInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraEngineTest {

    @After
    public void release() {
        CameraEngine.releaseCamera();
    }

    @Test
    public void opensPreviewsSwitchesAndTakesPictures() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        assertTrue(CameraEngine.openCamera(0));
        // Camera 0 is already open, so the call without an id returns false.
        assertFalse(CameraEngine.openCamera());
        CameraEngine.startPreview(new SurfaceTexture(0));
        CameraInfo info = CameraEngine.getCameraInfo();
        // The expected preview width is the widest of the shadow's supported sizes, found by a
        // linear scan starting from the first size.
        Camera.Size largest = CameraEngine.getCamera().getParameters().getSupportedPreviewSizes().get(0);
        for (Camera.Size size : CameraEngine.getCamera().getParameters().getSupportedPreviewSizes()) {
            if (size.width > largest.width) {
                largest = size;
            }
        }
        assertEquals(largest.width, info.previewWidth);
        assertEquals(90, info.orientation);
        assertFalse(info.isFront);

        CameraEngine.switchCamera();
        // Switching away from the back camera opens id 1, the front camera registered above.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(CameraEngine.getCameraInfo().isFront);

        // The flag is a one-element array so that the lambda can set it. Asserting right after the
        // call shows that the shadow runs the callback before takePicture returns.
        final boolean[] taken = {false};
        CameraEngine.takePicture(null, null, (data, camera) -> taken[0] = true);
        assertTrue(taken[0]);
    }
}
