/*
 * Blends each pixel between its luminance grey and its own colour, using a factor the shader
 * applies through mix. Alpha is kept.
 */
package com.cyvetec.mediasdk.filter.base.gpuimage;

import android.opengl.GLES20;

/**
 * Moves each colour away from its grey by the factor 1 + saturation: 0 leaves the picture as it
 * is (the adjust chain drops a filter set to 0), 1 doubles the saturation, -1 gives grey.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    /**
     * The luminance weights sum to 1.0 (0.2125 + 0.7154 + 0.0721), so a grey pixel equals its own
     * luminance and stays unchanged at any saturation.
     */
    public static final String SATURATION_FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform lowp float saturation;\n" +
            " \n" +
            " // Values from \"Graphics Shaders: Theory and Practice\" by Bailey and Cunningham\n" +
            " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
            "    lowp vec3 greyScaleColor = vec3(luminance);\n" +
            "    \n" +
            "    gl_FragColor = vec4(mix(greyScaleColor, textureColor.rgb, saturation), textureColor.w);\n" +
            "     \n" +
            " }";

    private int mSaturationLocation;
    float mSaturation;

    public GPUImageSaturationFilter() {
        this(0.0f);
    }

    public GPUImageSaturationFilter(final float saturation) {
        super(NO_FILTER_VERTEX_SHADER, SATURATION_FRAGMENT_SHADER);
        mSaturation = saturation;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSaturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Queues the stored value once the location is known, so a value given to the constructor
        // applies on the first draw.
        setSaturation(mSaturation);
    }

    public void setSaturation(final float saturation) {
        mSaturation = saturation;
        // mix extrapolates past 1 for positive settings. Example: saturation 0.5 sends 1.5, and
        // pixel (0.6, 0.4, 0.4) has luminance 0.4425. Red becomes 0.4425 + 1.5 * 0.1575 ≈ 0.679,
        // and green and blue become 0.4425 - 1.5 * 0.0425 ≈ 0.379.
        setFloat(mSaturationLocation, 1.0f + mSaturation);
    }
}
