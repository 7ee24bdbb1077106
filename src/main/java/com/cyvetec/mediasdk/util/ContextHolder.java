/*
 * A process-wide singleton through which the SDK's parts reach each other. Setters register the
 * view, the codec engine, the encoder and the export settings. VideoProcessor reads the view,
 * engine, encoder and export path from it on its worker thread. Each getter returns null or 0
 * until its setter has run.
 */
package com.cyvetec.mediasdk.util;

import android.app.Activity;
import android.content.Context;

import com.cyvetec.mediasdk.camera.MediaCodecEngine;
import com.cyvetec.mediasdk.encoder.video.TextureMovieEncoder;
import com.cyvetec.mediasdk.widget.MagicMediaCodecView;

/**
 * What the SDK's parts share: the context and activity, the GL view with its codec engine and
 * encoder, and the export size and path.
 */
public class ContextHolder {
    private static ContextHolder instance = null;

    private Context context;
    private Activity activity;
    private MagicMediaCodecView surfaceView;
    private MediaCodecEngine codecEngine;
    private TextureMovieEncoder textureEncoder;
    private int exportWidth;
    private int exportHeight;
    private String exportPath;

    /**
     * Created on the first call; synchronized, so two threads cannot each create an instance.
     */
    public static synchronized ContextHolder getInstance() {
        if (instance == null) {
            instance = new ContextHolder();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public MagicMediaCodecView getSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceView(MagicMediaCodecView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public MediaCodecEngine getCodecEngine() {
        return codecEngine;
    }

    public void setCodecEngine(MediaCodecEngine codecEngine) {
        this.codecEngine = codecEngine;
    }

    public TextureMovieEncoder getTextureEncoder() {
        return textureEncoder;
    }

    public void setTextureEncoder(TextureMovieEncoder textureEncoder) {
        this.textureEncoder = textureEncoder;
    }

    /**
     * Width, height and path are replaced together; when exporting, VideoProcessor deletes the
     * file at this path, then publishes it as the result.
     */
    public void setExportParam(int width, int height, String path) {
        exportWidth = width;
        exportHeight = height;
        exportPath = path;
    }

    public int getExportWidth() {
        return exportWidth;
    }

    public int getExportHeight() {
        return exportHeight;
    }

    public String getExportPath() {
        return exportPath;
    }
}
