/*
 * Fade-to-color transition on the fadetocolor fragment shader, with the color fixed at black and
 * colorPhase at 0.5. The uniform locations for the two frames, progress and resolution go into the
 * inherited fields.
 */
package com.cyvetec.mediasdk.filter.advanced.transition;

import android.opengl.GLES20;

import com.cyvetec.mediasdk.R;
import com.cyvetec.mediasdk.utils.OpenGLUtils;

public class MagicFadetoblackFilter extends MagicTransitionFilter {
   private int mColor;
   private int mColorPhase;
   private int[] mToneCurveTexture = new int[]{-1};
   private int[] inputTextureHandles = new int[]{-1};

   public MagicFadetoblackFilter() {
      super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", OpenGLUtils.readShaderFromRawResource(R.raw.fadetocolor));
   }

   public void onDestroy() {
      super.onDestroy();
   }

   /**
    * Lookups come after super.onInit() builds the program. The two constants are written once here
    * and are not written again on each frame.
    */
   protected void onInit() {
      super.onInit();
      int programHandle = this.getProgram();
      this.mFrom = GLES20.glGetUniformLocation(programHandle, "from");
      this.mFromTo = GLES20.glGetUniformLocation(programHandle, "to");
      this.mProgress = GLES20.glGetUniformLocation(programHandle, "progress");
      this.mResolution = GLES20.glGetUniformLocation(programHandle, "resolution");
      this.mColor = GLES20.glGetUniformLocation(programHandle, "color");
      this.mColorPhase = GLES20.glGetUniformLocation(programHandle, "colorPhase");
      GLES20.glUniform1f(this.mColorPhase, 0.5F);
      this.setFloatVec3(this.mColor, new float[]{0.0F, 0.0F, 0.0F});
   }
}
