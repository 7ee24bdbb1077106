/*
 * Scales red, green and blue by 2 raised to the exposure value and leaves alpha alone. The value
 * is kept in a field and sent again after init.
 */
package com.cyvetec.mediasdk.filter.base.gpuimage;

import android.opengl.GLES20;

/**
 * Multiplies the colours by 2 to the power of the exposure (in stops): 0 leaves them, 1 doubles
 * them.
 */
public class GPUImageExposureFilter extends GPUImageFilter {
    public static final String EXPOSURE_FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform highp float exposure;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     \n" +
            "     gl_FragColor = vec4(textureColor.rgb * pow(2.0, exposure), textureColor.w);\n" +
            " } ";

    private int mExposureLocation;
    float mExposure;

    public GPUImageExposureFilter() {
        this(0.0f);
    }

    public GPUImageExposureFilter(final float exposure) {
        super(NO_FILTER_VERTEX_SHADER, EXPOSURE_FRAGMENT_SHADER);
        mExposure = exposure;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mExposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Queues the stored value with the location found in onInit, so a value given to the
        // constructor reaches the shader on the first draw.
        setExposure(mExposure);
    }

    public void setExposure(final float exposure) {
        mExposure = exposure;
        // The value is passed as is, in stops: -1 halves each channel, and 0.5 multiplies it by
        // about 1.414, so a channel of 0.6 becomes about 0.85.
        setFloat(mExposureLocation, mExposure);
    }
}
