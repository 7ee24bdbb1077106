package com.cyvetec.mediasdk.filter.base.gpuimage;

import android.opengl.GLES20;

/**
 * Stretches the colours away from mid grey by the factor 1 + contrast: 0 leaves the picture as it
 * is (the adjust chain drops a filter set to 0), 1 doubles the contrast, -1 makes it flat grey.
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    public static final String CONTRAST_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform lowp float contrast;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     \n" +
            "     gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n" +
            " }";

    private int mContrastLocation;
    float mContrast;

    public GPUImageContrastFilter() {
        this(0.0f);
    }

    public GPUImageContrastFilter(float contrast) {
        super(NO_FILTER_VERTEX_SHADER, CONTRAST_FRAGMENT_SHADER);
        mContrast = contrast;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mContrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setContrast(mContrast);
    }

    public void setContrast(final float contrast) {
        mContrast = contrast;
        // The uniform holds the factor, not the setting; mContrast keeps the setting for the next
        // init.
        setFloat(mContrastLocation, 1.0f + mContrast);
    }
}
