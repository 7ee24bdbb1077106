/*
 * Keeps one android.hardware.Camera in static fields and wraps opening, default setup, preview,
 * capture, switching and release around it. openCamera opens the camera for the stored ID only
 * when none is open and applies default focus, size and rotation, so releaseCamera must run before
 * another open succeeds. startPreview(SurfaceTexture) remembers the texture so switchCamera can
 * release, flip the ID between 0 and 1, reopen and restart preview on it. The instance methods act
 * on the same static camera.
 */
package com.cyvetec.mediasdk.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.cyvetec.mediasdk.camera.utils.CameraInfo;
import com.cyvetec.mediasdk.camera.utils.CameraUtils;

import java.io.IOException;
import java.util.List;

/*
* 功能:照相机Engine
* */
public class CameraEngine {
    /**
     * Shared by all callers and instances; null whenever no camera is open.
     */
    private static Camera camera = null;
    private static int cameraID = 0;
    private static SurfaceView surfaceView;
    private static SurfaceTexture surfaceTexture;

    public static Camera getCamera() {
        return camera;
    }

    //相机Info
    public static CameraInfo getCameraInfo() {
        // Requires an open camera, since both sizes come from its current parameters.
        CameraInfo info = new CameraInfo();
        //camera info
        Camera.Size previewSize = getPreviewSize();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, cameraInfo);
        info.previewWidth = previewSize.width;
        info.previewHeight = previewSize.height;
        info.orientation = cameraInfo.orientation;
        // Derived by comparing the stored ID with CAMERA_FACING_FRONT (1), which matches the 0/1
        // toggle in switchCamera.
        info.isFront = cameraID == Camera.CameraInfo.CAMERA_FACING_FRONT;
        //picture info
        Camera.Size pictureSize = getPictureSize();
        info.pictureWidth = pictureSize.width;
        info.pictureHeight = pictureSize.height;

        return info;
    }

    //照片大小
    private static Camera.Size getPictureSize() {
        return camera.getParameters().getPictureSize();
    }

    //取预览大小
    private static Camera.Size getPreviewSize() {
        return camera.getParameters().getPreviewSize();
    }

    //开启相机
    public static boolean openCamera() {
        // Returns false when a camera is already open and when opening or parameter setup throws;
        // if setup throws after a successful open, camera stays assigned.
        if (camera == null) {
            try {
                camera = Camera.open(cameraID);
                setDefaultParameters();
            } catch (RuntimeException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    //开启并设置相机ID
    public static boolean openCamera(int cameraId) {
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
                // Stored only after the open succeeds, so a failed open keeps the previous ID.
                CameraEngine.cameraID = cameraId;
                setDefaultParameters();
            } catch (RuntimeException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    //释放相机
    public static void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling it lets the next openCamera proceed.
            camera = null;
        }
    }

    //初始化相机参数
    private static void setDefaultParameters() {
        Camera.Parameters parameters = camera.getParameters();

        //对焦
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is set only when the device lists it; otherwise the current
        // mode stays.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        //分辨率
        Camera.Size previewSize = CameraUtils.getLargePreviewSize(camera);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        Camera.Size pictureSize = CameraUtils.getLargePictureSize(camera);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);

        //设置照片旋转角度
        parameters.setRotation(90);
        camera.setParameters(parameters);
    }

    //设置照片旋转角度
    public static void setRotation(int rotation) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
    }

    //开启预览
    public static void startPreview() {
        if(camera != null) {
            camera.startPreview();
        }
    }
    public static void startPreview(SurfaceTexture st) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(st);

                // Saved so switchCamera can restart preview on the same texture.
                CameraEngine.surfaceTexture = st;

                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    //暂停预览
    public static void stopPreview() {
        // Like takePicture and setRotation, requires an open camera.
        camera.stopPreview();
    }

    //切换摄像头(前后切换)
    public static void switchCamera() {
        // Release must come first, because openCamera refuses while a camera is held.
        releaseCamera();
        cameraID = cameraID == 0 ? 1 : 0;
        openCamera(cameraID);
        startPreview(surfaceTexture);
    }

    //照相
    public static void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        camera.takePicture(shutter, raw, jpeg);
    }

    //获取相机参数
    public Camera.Parameters getParameters() {
        if (camera != null) {
            return camera.getParameters();
        }
        return null;
    }

    //重启动相机
    public void resumeCamera() {
        // Reopens with the stored ID; does nothing when a camera is already open.
        openCamera();
    }

    //设置相机参数
    public void setParameters(Camera.Parameters params) {
        camera.setParameters(params);
    }
}
