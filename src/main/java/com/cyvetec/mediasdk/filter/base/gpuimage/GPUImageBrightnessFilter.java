/*
 * Adds one brightness offset to red, green and blue and keeps alpha. A value given before init is
 * stored and queued again once the program is linked.
 */
package com.cyvetec.mediasdk.filter.base.gpuimage;

import android.opengl.GLES20;

/**
 * Adds the brightness to each colour channel: 0 leaves the picture as it is, 1 makes it white.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    public static final String BRIGHTNESS_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform lowp float brightness;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     \n" +
            "     gl_FragColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n" +
            " }";

    private int mBrightnessLocation;
    float mBrightness;

    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(final float brightness) {
        super(NO_FILTER_VERTEX_SHADER, BRIGHTNESS_FRAGMENT_SHADER);
        mBrightness = brightness;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mBrightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Resends the stored value now that onInit has found the uniform location.
        setBrightness(mBrightness);
    }

    public void setBrightness(final float brightness) {
        mBrightness = brightness;
        // Example: brightness -0.2 turns a channel of 0.5 into 0.3. Results below 0 or above 1 are
        // clamped when written to an 8-bit colour target. The write is queued and reaches the
        // shader on the next draw.
        setFloat(mBrightnessLocation, mBrightness);
    }
}
