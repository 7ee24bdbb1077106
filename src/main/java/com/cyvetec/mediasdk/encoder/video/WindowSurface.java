/*
 * Wraps an EGL window surface that the base class builds from either a SurfaceTexture or a
 * Surface. Only the Surface constructor keeps its Surface, so only that form can be recreated on a
 * new EglCore. release() frees the EGL surface first, then releases the Surface only when the
 * caller passed ownership through releaseSurface.
 */
package com.cyvetec.mediasdk.encoder.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.cyvetec.mediasdk.encoder.gles.EglCore;
import com.cyvetec.mediasdk.encoder.gles.EglSurfaceBase;

public class WindowSurface extends EglSurfaceBase {
   private Surface mSurface;
   private boolean mReleaseSurface;

   public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
      super(eglCore);
      this.createWindowSurface(surfaceTexture);
   }

   public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
      super(eglCore);
      this.createWindowSurface(surface);
      this.mSurface = surface;
      this.mReleaseSurface = releaseSurface;
   }

   public void recreate(EglCore newEglCore) {
      if (this.mSurface == null) {
         throw new RuntimeException("not yet implemented for SurfaceTexture");
      } else {
         this.mEglCore = newEglCore;
         this.createWindowSurface(this.mSurface);
      }
   }

   public void release() {
      this.releaseEglSurface();
      if (this.mSurface != null) {
         if (this.mReleaseSurface) {
            this.mSurface.release();
         }

         this.mSurface = null;
      }

   }
}
