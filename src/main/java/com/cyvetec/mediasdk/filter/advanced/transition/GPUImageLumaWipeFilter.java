/*
 * Transition filter whose fragment shader, read from a raw resource, samples an extra luma texture
 * made from a caller-supplied bitmap and uses softness and invert uniforms. The bitmap is uploaded
 * on the GL thread through runOnDraw and bound on texture unit 3 before each draw. onInitialized
 * sets softness to 0.25 and turns inversion off.
 */
package com.cyvetec.mediasdk.filter.advanced.transition;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cyvetec.mediasdk.R;
import com.cyvetec.mediasdk.utils.OpenGLUtils;

public class GPUImageLumaWipeFilter extends MagicTransitionFilter {
   private int mLumaTextureLocation;
   private int mInvertLuma;
   private int mInvertLumaLocation;
   private int mSoftnessLocaton;
   private float mSoftness;
   private Bitmap mTransitionBitmap;
   private int transitionTextureID = -1;

   public GPUImageLumaWipeFilter() {
      super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", OpenGLUtils.readShaderFromRawResource(R.raw.lumawipe_f));
   }

   /**
    * Unit 3 (33987 is GL_TEXTURE3) must match the value given to lumaTex. transitionTextureID
    * stays -1 until a bitmap has been uploaded.
    */
   protected void onDrawArraysPre() {
      super.onDrawArraysPre();
      GLES20.glActiveTexture(33987);
      GLES20.glBindTexture(3553, this.transitionTextureID);
      GLES20.glUniform1i(this.mLumaTextureLocation, 3);
   }

   protected void onInit() {
      super.onInit();
      int programHandle = this.getProgram();
      // The locations are read after super.onInit() so that getProgram() returns the linked
      // program.
      this.mLumaTextureLocation = GLES20.glGetUniformLocation(programHandle, "lumaTex");
      this.mInvertLumaLocation = GLES20.glGetUniformLocation(programHandle, "invertLuma");
      this.mSoftnessLocaton = GLES20.glGetUniformLocation(programHandle, "softness");
   }

   protected void onInitialized() {
      super.onInitialized();
      this.setSoftness(0.25F);
      this.setInvertLuma(0);
   }

   public void setInvertLuma(int invertLuma) {
      this.mInvertLuma = invertLuma;
      this.setInteger(this.mInvertLumaLocation, this.mInvertLuma);
   }

   public void setSoftness(float softness) {
      this.mSoftness = softness;
      this.setFloat(this.mSoftnessLocaton, this.mSoftness);
   }

   public void setTransitionBitmap(final Bitmap bitmap) {
      // This method takes ownership: a previous, different bitmap is recycled, and passing the
      // same bitmap again keeps it. Passing null queues no upload, so the old texture stays in
      // place.
      if (this.mTransitionBitmap != null && !this.mTransitionBitmap.isRecycled() && this.mTransitionBitmap != bitmap) {
         this.mTransitionBitmap.recycle();
      }

      this.mTransitionBitmap = bitmap;
      if (this.mTransitionBitmap != null && !this.mTransitionBitmap.isRecycled()) {
         // GL calls must run on the GL thread, so the upload is queued. The task checks the bitmap
         // again because it may be recycled before the task runs.
         this.runOnDraw(new Runnable() {
            public void run() {
               if (bitmap != null && !bitmap.isRecycled()) {
                  // The previous texture is deleted first so that repeated calls do not pile up GL
                  // textures.
                  if (GPUImageLumaWipeFilter.this.transitionTextureID != -1) {
                     GLES20.glDeleteTextures(1, new int[]{GPUImageLumaWipeFilter.this.transitionTextureID}, 0);
                     GPUImageLumaWipeFilter.this.transitionTextureID = -1;
                  }

                  GLES20.glActiveTexture(33987);
                  GPUImageLumaWipeFilter.this.transitionTextureID = OpenGLUtils.loadTexture(bitmap, -1, false);
               }

            }
         });
      }

   }
}
