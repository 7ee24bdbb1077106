/*
 * Sharpens with a five-tap cross. The vertex shader computes the left, right, top and bottom
 * coordinates one texel away, plus two weights from sharpness. The fragment shader subtracts the
 * weighted neighbours from the weighted centre. The texel step depends on the input size, so
 * onInputSizeChanged sends 1/width and 1/height, and onInitialized resends both sharpness and size
 * once the locations are known.
 */
package com.cyvetec.mediasdk.filter.base.gpuimage;

import android.opengl.GLES20;

/**
 * Sharpens the picture by weighing each pixel against its four neighbours: 0 leaves it, higher
 * values sharpen more, negative ones soften.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    /**
     * The weights are computed per vertex but come out the same at every vertex, so every fragment
     * sees the same values. The centre weight 1 + 4s minus four edge weights of s sums to 1, which
     * leaves flat areas unchanged.
     */
    public static final String SHARPEN_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "uniform float imageWidthFactor; \n" +
            "uniform float imageHeightFactor; \n" +
            "uniform float sharpness;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate; \n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "\n" +
            "varying float centerMultiplier;\n" +
            "varying float edgeMultiplier;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    \n" +
            "    mediump vec2 widthStep = vec2(imageWidthFactor, 0.0);\n" +
            "    mediump vec2 heightStep = vec2(0.0, imageHeightFactor);\n" +
            "    \n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;\n" +
            "    rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;\n" +
            "    topTextureCoordinate = inputTextureCoordinate.xy + heightStep;     \n" +
            "    bottomTextureCoordinate = inputTextureCoordinate.xy - heightStep;\n" +
            "    \n" +
            "    centerMultiplier = 1.0 + 4.0 * sharpness;\n" +
            "    edgeMultiplier = sharpness;\n" +
            "}";

    /**
     * Output is (1 + 4s) * centre - s * (left + right + top + bottom), with alpha taken from the
     * bottom neighbour's sample. Example with s = 0.5, centre 0.5 and each neighbour 0.4: 3 * 0.5
     * - 0.5 * 1.6 = 0.7, so the centre brightens against its darker surroundings. In a flat 0.4
     * area the result is 3 * 0.4 - 0.8 = 0.4.
     */
    public static final String SHARPEN_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 leftTextureCoordinate;\n" +
            "varying highp vec2 rightTextureCoordinate; \n" +
            "varying highp vec2 topTextureCoordinate;\n" +
            "varying highp vec2 bottomTextureCoordinate;\n" +
            "\n" +
            "varying highp float centerMultiplier;\n" +
            "varying highp float edgeMultiplier;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    mediump vec3 textureColor = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "    mediump vec3 leftTextureColor = texture2D(inputImageTexture, leftTextureCoordinate).rgb;\n" +
            "    mediump vec3 rightTextureColor = texture2D(inputImageTexture, rightTextureCoordinate).rgb;\n" +
            "    mediump vec3 topTextureColor = texture2D(inputImageTexture, topTextureCoordinate).rgb;\n" +
            "    mediump vec3 bottomTextureColor = texture2D(inputImageTexture, bottomTextureCoordinate).rgb;\n" +
            "\n" +
            "    gl_FragColor = vec4((textureColor * centerMultiplier - (leftTextureColor * edgeMultiplier + rightTextureColor * edgeMultiplier + topTextureColor * edgeMultiplier + bottomTextureColor * edgeMultiplier)), texture2D(inputImageTexture, bottomTextureCoordinate).w);\n" +
            "}";

    private int mSharpnessLocation;
    float mSharpness;
    private int mImageWidthFactorLocation;
    private int mImageHeightFactorLocation;

    public GPUImageSharpenFilter() {
        this(0.0f);
    }

    public GPUImageSharpenFilter(final float sharpness) {
        super(SHARPEN_VERTEX_SHADER, SHARPEN_FRAGMENT_SHADER);
        mSharpness = sharpness;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        mImageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        mImageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setSharpness(mSharpness);
        // The location fields hold 0 until onInit runs, so a size given before init is queued
        // again here with the real locations. Later writes run after earlier ones in the queue, so
        // these values win. The size is resent only when both dimensions are positive.
        if (mIntputWidth > 0 && mIntputHeight > 0) {
            onInputSizeChanged(mIntputWidth, mIntputHeight);
        }
    }

    /**
     * One step to a neighbour is one pixel of the input.
     */
    @Override
    public void onInputSizeChanged(final int width, final int height) {
        super.onInputSizeChanged(width, height);
        // Texture coordinates run from 0 to 1, so one pixel is 1/width. For 720 pixels across,
        // each step is about 0.00139.
        setFloat(mImageWidthFactorLocation, 1.0f / width);
        setFloat(mImageHeightFactorLocation, 1.0f / height);
    }

    public void setSharpness(final float sharpness) {
        mSharpness = sharpness;
        // At 0 the centre weight is 1 and the edge weights are 0, so the picture passes through
        // unchanged.
        setFloat(mSharpnessLocation, mSharpness);
    }
}
