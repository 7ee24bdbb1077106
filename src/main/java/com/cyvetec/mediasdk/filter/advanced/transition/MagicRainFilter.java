/*
 * Draws the current frame together with three extra image textures (shine, foreground, background)
 * and a fixed set of rain-rendering uniforms. onInit caches the uniform locations and starts the
 * clock, and onInitialized queues the asset texture loads. onDrawFrame runs the queued tasks,
 * binds the frame on unit 0 and the three images on units 1 to 3, then draws one full-screen quad.
 * onDisplaySizeChanged feeds the display size into the resolution uniform.
 */
package com.cyvetec.mediasdk.filter.advanced.transition;

import android.opengl.GLES20;

import com.cyvetec.mediasdk.utils.MagicParams;
import com.cyvetec.mediasdk.utils.OpenGLUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class MagicRainFilter extends MagicTransitionFilter {
   private int mRenderShadow;
   private int mRenderShine;
   private int mLiquid;
   private int mParallax;
   private int mMinRefraction;
   private int mRefractionDelta;
   private int mBrightness;
   private int mAlphaMultiply;
   private int mAlphaSubtract;
   private int mShine;
   private int mParallaxFg;
   private int mParallaxBg;
   private int mTextureRatio;
   private int mTextureBlur;
   private int mWaterMap_sampl;
   private int mTextureShine_sampl;
   private int mTextureFg_sampl;
   private int mTextureBg_sampl;
   private int mFrom;
   private int mFromTo;
   private int mProgress;
   private int mResolution;
   private int mPosition;
   private int mTexCoord;
   private int mTexture;
   private int[] mToneCurveTexture;
   private long mStartTime;
   private int[] inputTextureHandles;
   private int mDuration;

   /**
    * duration is in milliseconds, the unit of the clock difference it divides. A zero duration
    * makes the float division give infinity or NaN rather than throw.
    */
   public MagicRainFilter(int duration) {
      super(null, null);
      this.mToneCurveTexture = new int[]{-1};
      this.mStartTime = 0L;
      // Handles for the shine, foreground and background textures; each stays -1 until the load
      // task queued by onInitialized has run on the GL thread.
      this.inputTextureHandles = new int[]{-1, -1, -1};
      this.mDuration = duration;
      this.mStartTime = 0L;
   }

   public void init() {
   }

   public void onDestroy() {
      super.onDestroy();
   }

   public void onDisplaySizeChanged(int width, int height) {
      super.onDisplaySizeChanged(width, height);
      // Resolution is the display size in pixels, so 1080 x 1920 gives (1080.0, 1920.0).
      this.setFloatVec2(this.mResolution, new float[]{(float)width, (float)height});
   }

   protected void onDrawArraysAfter() {
   }

   protected void onDrawArraysPre() {
      // Milliseconds since onInit set mStartTime; for example, 1000 ms into a 2000 ms duration
      // gives a progress of 0.5.
      float time = (float)(System.currentTimeMillis() - this.mStartTime);
      float progress = time / (float)this.mDuration;
      if (progress > 1.0F) {
      }
      // These values are written again on every draw rather than once at init.
      this.setFloatVec2(this.mParallax, new float[]{0.0F, 0.0F});
      GLES20.glUniform1f(this.mParallaxFg, 5.0F);
      GLES20.glUniform1f(this.mParallaxBg, 20.0F);
      GLES20.glUniform1f(this.mTextureRatio, 0.0F);
      GLES20.glUniform1i(this.mRenderShine, 1);
      GLES20.glUniform1i(this.mRenderShadow, 1);
      GLES20.glUniform1f(this.mMinRefraction, 150.0F);
      GLES20.glUniform1f(this.mRefractionDelta, 362.0F);
      GLES20.glUniform1f(this.mBrightness, 1.0F);
      GLES20.glUniform1f(this.mAlphaMultiply, 7.0F);
      GLES20.glUniform1f(this.mAlphaSubtract, 3.0F);
      // Units 1 to 3 (GL_TEXTURE1 to GL_TEXTURE3) carry shine, foreground and background, and each
      // sampler is told its unit number. Unit 0 stays free for the incoming frame bound in
      // onDrawFrame.
      GLES20.glActiveTexture(33985);
      GLES20.glBindTexture(3553, this.inputTextureHandles[0]);
      GLES20.glUniform1i(this.mTextureShine_sampl, 1);
      GLES20.glActiveTexture(33986);
      GLES20.glBindTexture(3553, this.inputTextureHandles[1]);
      GLES20.glUniform1i(this.mTextureFg_sampl, 2);
      GLES20.glActiveTexture(33987);
      GLES20.glBindTexture(3553, this.inputTextureHandles[2]);
      GLES20.glUniform1i(this.mTextureBg_sampl, 3);
   }

   public int onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
      // The program is made current before the queued tasks run, so a task such as the texture
      // loads runs with this program in use. A filter that is not initialized returns -1 without
      // drawing.
      GLES20.glUseProgram(this.mGLProgId);
      this.runPendingOnDrawTasks();
      if (!this.mIsInitialized) {
         return -1;
      } else {
         ((Buffer)cubeBuffer).position(0);
         // Each buffer is rewound just before use, and each vertex is two tightly packed floats.
         GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, 5126, false, 0, cubeBuffer);
         GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);
         ((Buffer)textureBuffer).position(0);
         GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 2, 5126, false, 0, textureBuffer);
         GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);
         // A textureId of -1 means no incoming frame: the draw still happens, using whatever is
         // already bound on unit 0.
         if (textureId != -1) {
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, textureId);
            GLES20.glUniform1i(this.mFromTo, 0);
            GLES20.glUniform1i(this.mFrom, this.mFromTexture);
         }

         this.onDrawArraysPre();
         // Four vertices drawn as a triangle strip form the full-screen quad.
         GLES20.glDrawArrays(5, 0, 4);
         GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
         GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
         this.onDrawArraysAfter();
         return 1;
      }
   }

   protected void onInit() {
      super.onInit();
      int programHandle = this.getProgram();
      this.mPosition = GLES20.glGetAttribLocation(programHandle, "a_position");
      this.mWaterMap_sampl = GLES20.glGetUniformLocation(programHandle, "u_waterMap");
      this.mTextureShine_sampl = GLES20.glGetUniformLocation(programHandle, "u_textureShine");
      this.mTextureFg_sampl = GLES20.glGetUniformLocation(programHandle, "u_textureFg");
      this.mTextureBg_sampl = GLES20.glGetUniformLocation(programHandle, "u_textureBg");
      this.mTextureRatio = GLES20.glGetUniformLocation(programHandle, "u_textureRatio");
      this.mRenderShine = GLES20.glGetUniformLocation(programHandle, "u_renderShine");
      this.mRenderShadow = GLES20.glGetUniformLocation(programHandle, "u_renderShadow");
      this.mMinRefraction = GLES20.glGetUniformLocation(programHandle, "u_minRefraction");
      this.mRefractionDelta = GLES20.glGetUniformLocation(programHandle, "u_refractionDelta");
      this.mBrightness = GLES20.glGetUniformLocation(programHandle, "u_brightness");
      this.mAlphaMultiply = GLES20.glGetUniformLocation(programHandle, "u_alphaMultiply");
      this.mAlphaSubtract = GLES20.glGetUniformLocation(programHandle, "u_alphaSubtract");
      this.mResolution = GLES20.glGetUniformLocation(programHandle, "u_resolution");
      // The clock that onDrawArraysPre reads starts here, when the program is set up.
      this.mStartTime = System.currentTimeMillis();
   }

   protected void onInitialized() {
      super.onInitialized();
      // Texture loads need the GL context, so runOnDraw queues them for the GL thread, and
      // onDrawFrame runs them before drawing.
      this.runOnDraw(new Runnable() {
         public void run() {
            MagicRainFilter.this.inputTextureHandles[0] = OpenGLUtils.loadTexture(MagicParams.context, "filter/drop-shine2.png");
            MagicRainFilter.this.inputTextureHandles[1] = OpenGLUtils.loadTexture(MagicParams.context, "filter/texture-fg.png");
            MagicRainFilter.this.inputTextureHandles[2] = OpenGLUtils.loadTexture(MagicParams.context, "filter/texture-bg.png");
         }
      });
   }

   public void onInputSizeChanged(int width, int height) {
      super.onInputSizeChanged(width, height);
   }
}
