/*
 * Fly-eye transition on the flyeye fragment shader with a size of 0.04 and a zoom of 20, written
 * once at init. The uniform locations for the two frames, progress and resolution go into the
 * inherited fields.
 */
package com.cyvetec.mediasdk.filter.advanced.transition;

import android.opengl.GLES20;

import com.cyvetec.mediasdk.R;
import com.cyvetec.mediasdk.utils.OpenGLUtils;

public class MagicFlyeye1Filter extends MagicTransitionFilter {
   private int mSize;
   private int mZoom;
   private int[] mToneCurveTexture = new int[]{-1};
   private int[] inputTextureHandles = new int[]{-1};

   public MagicFlyeye1Filter() {
      super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", OpenGLUtils.readShaderFromRawResource(R.raw.flyeye));
   }

   public void onDestroy() {
      super.onDestroy();
   }

   /**
    * Runs after super.onInit() so the program exists before any lookup.
    */
   protected void onInit() {
      super.onInit();
      int programHandle = this.getProgram();
      this.mFrom = GLES20.glGetUniformLocation(programHandle, "from");
      this.mFromTo = GLES20.glGetUniformLocation(programHandle, "to");
      this.mProgress = GLES20.glGetUniformLocation(programHandle, "progress");
      this.mResolution = GLES20.glGetUniformLocation(programHandle, "resolution");
      this.mSize = GLES20.glGetUniformLocation(programHandle, "size");
      this.mZoom = GLES20.glGetUniformLocation(programHandle, "zoom");
      // Same shader as MagicFlyeye3Filter; only these two constants differ (0.2 and 100 there).
      GLES20.glUniform1f(this.mSize, 0.04F);
      GLES20.glUniform1f(this.mZoom, 20.0F);
   }
}
