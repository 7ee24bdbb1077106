package com.cyvetec.mediasdk.filter.advanced.transition;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;
import com.cyvetec.mediasdk.utils.OpenGLUtils;

/**
 * Base of the transitions between two clips. The shader samples the outgoing picture as "from"
 * and the incoming one (the texture being drawn, unit 0) as "to", and mixes them by "progress"
 * (0 all "from", 1 all "to"); "resolution" is the input size in pixels. Subclasses look the
 * uniform locations up in onInit.
 */
public class MagicTransitionFilter extends GPUImageFilter {
   /**
    * Uniform locations stay -1 until a subclass looks them up; GL ignores uniform writes to
    * location -1.
    */
   protected int mFrom = -1;
   protected int mFromTo = -1;
   protected int mProgress = -1;
   protected int mResolution = -1;
   protected int mFromTexture = OpenGLUtils.NO_TEXTURE;
   float progress = 0.0f;

   public MagicTransitionFilter(String vertexShader, String fragmentShader) {
      super(vertexShader, fragmentShader);
   }

   /**
    * The last picture of the outgoing clip, an ordinary bitmap (top row first); uploaded on the
    * draw thread bottom row first, as the chain's offscreen textures hold the incoming picture,
    * replacing the former one.
    */
   public void setFromBitmap(final Bitmap bitmap) {
      runOnDraw(new Runnable() {
         @Override
         public void run() {
            // A null or recycled bitmap leaves the former texture in use.
            if (bitmap == null || bitmap.isRecycled()) {
               return;
            }
            if (mFromTexture != OpenGLUtils.NO_TEXTURE) {
               GLES20.glDeleteTextures(1, new int[]{mFromTexture}, 0);
            }
            Matrix flip = new Matrix();
            flip.postScale(1, -1);
            Bitmap upload = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
            mFromTexture = OpenGLUtils.loadTexture(upload, OpenGLUtils.NO_TEXTURE, upload != bitmap);
         }
      });
   }

   /**
    * How far the transition has gone, clamped to 0..1.
    */
   public void setProgress(float progress) {
      this.progress = Math.max(0.0f, Math.min(1.0f, progress));
   }

   @Override
   public void onInputSizeChanged(int width, int height) {
      super.onInputSizeChanged(width, height);
      setFloatVec2(mResolution, new float[]{(float) width, (float) height});
   }

   @Override
   protected void onDrawArraysPre() {
      super.onDrawArraysPre();
      GLES20.glUniform1i(mFromTo, 0);
      // "from" goes on unit 1, as onDrawFrame bound the input to unit 0. Unit 1 stays active
      // afterwards, so the closing unbind in onDrawFrame clears unit 1.
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFromTexture);
      GLES20.glUniform1i(mFrom, 1);
      // Read at each draw rather than queued, so the latest setProgress always applies.
      GLES20.glUniform1f(mProgress, progress);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (mFromTexture != OpenGLUtils.NO_TEXTURE) {
         GLES20.glDeleteTextures(1, new int[]{mFromTexture}, 0);
         // Reset so a later destroy or setFromBitmap deletes nothing twice.
         mFromTexture = OpenGLUtils.NO_TEXTURE;
      }
   }
}
