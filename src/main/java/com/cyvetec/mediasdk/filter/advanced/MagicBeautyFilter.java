/*
 * Runs a fragment shader that samples, for each pixel, 24 neighbours on a 5 by 5 grid spaced two
 * texels apart. It averages them with weights that fall to zero once a neighbour's colour distance
 * reaches 0.25, then mixes that average with the original by the level's share, keeping the
 * original alpha. The texel step comes from the input size, and the level is sent to the shader
 * after initialisation and on each setBeautyLevel.
 */
package com.cyvetec.mediasdk.filter.advanced;

import android.opengl.GLES20;

import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;

/**
 * Skin smoothing: blends each pixel with the average of its neighbours that are close to it in
 * colour, so flat areas soften while edges stay. The level runs from 1 (light) to 5 (strong).
 */
public class MagicBeautyFilter extends GPUImageFilter {
   private static final String BEAUTY_FRAGMENT_SHADER = "" +
         "precision mediump float;\n" +
         "varying highp vec2 textureCoordinate;\n" +
         "uniform sampler2D inputImageTexture;\n" +
         "uniform vec2 singleStepOffset;\n" +
         "uniform float params;\n" +
         "\n" +
         "void main()\n" +
         "{\n" +
         "    vec4 centralColor = texture2D(inputImageTexture, textureCoordinate);\n" +
         "    vec3 sum = centralColor.rgb;\n" +
         "    float weightSum = 1.0;\n" +
         "    for (int x = -2; x <= 2; x++) {\n" +
         "        for (int y = -2; y <= 2; y++) {\n" +
         "            if (x == 0 && y == 0) continue;\n" +
         "            vec3 c = texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(float(x), float(y)) * 2.0).rgb;\n" +
         "            float w = 1.0 - min(distance(c, centralColor.rgb) * 4.0, 1.0);\n" +
         "            sum += c * w;\n" +
         "            weightSum += w;\n" +
         "        }\n" +
         "    }\n" +
         "    gl_FragColor = vec4(mix(centralColor.rgb, sum / weightSum, params), centralColor.a);\n" +
         "}";

   private int mSingleStepOffsetLocation;
   private int mParamsLocation;
   /**
    * Stored so onInitialized can apply a level set before the program existed.
    */
   int mBeautyLevel = 1;

   public MagicBeautyFilter() {
      super(NO_FILTER_VERTEX_SHADER, BEAUTY_FRAGMENT_SHADER);
   }

   @Override
   protected void onInit() {
      super.onInit();
      mSingleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
      mParamsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
   }

   @Override
   protected void onInitialized() {
      super.onInitialized();
      // Applies the stored level again now that the uniform locations exist.
      setBeautyLevel(mBeautyLevel);
   }

   @Override
   public void onInputSizeChanged(final int width, final int height) {
      super.onInputSizeChanged(width, height);
      // One texel in texture coordinates: a width of 720 gives 1/720, which the shader doubles.
      setFloatVec2(mSingleStepOffsetLocation, new float[]{1.0f / width, 1.0f / height});
   }

   /**
    * Levels past 5 count as 5; the blend share is level / 5.
    */
   public void setBeautyLevel(int level) {
      mBeautyLevel = level;
      // For example, level 3 gives 0.6 and level 8 gives 1.0; the centre's weight of 1 keeps
      // weightSum above zero.
      setFloat(mParamsLocation, Math.min(level, 5) / 5.0f);
   }
}
