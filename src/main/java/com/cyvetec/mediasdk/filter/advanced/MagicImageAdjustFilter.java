/*
 * Runs a picture through an ordered list of GPU filters and gives every pass but the last an
 * offscreen RGBA texture at the input size. onInputSizeChanged passes the size to every filter and
 * allocates one framebuffer and texture pair for each gap between passes. onDrawFrame walks the
 * list, and each offscreen texture becomes the next pass's input. Each effect setter adds or
 * removes one filter at the end of the list, and the length check at the start of onDrawFrame
 * catches up with any change in list length. Methods that change the list or the framebuffers are
 * synchronized, so edits from another thread wait for a frame to finish.
 */
package com.cyvetec.mediasdk.filter.advanced;

import android.opengl.GLES20;

import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageBrightnessFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageContrastFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageExposureFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageHueFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageSaturationFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageSharpenFilter;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Chains filters so that each one except the last renders into its own offscreen texture, and that
 * texture feeds the next filter. The last filter draws into whatever framebuffer is currently
 * bound. Each instance has its own framebuffers (the preview's and the encoder's run in different
 * GL contexts). The chain starts with a plain pass, so the picture is drawn with no adjustment on.
 */
public class MagicImageAdjustFilter extends GPUImageFilter {
   /**
    * frameBuffers[i] and frameBufferTextures[i] are the target of pass i. When current, both
    * arrays hold filters.size() - 1 entries, and null means they are not allocated.
    */
   protected int[] frameBuffers = null;
   protected int[] frameBufferTextures = null;
   /**
    * Size recorded when the framebuffers were last rebuilt for a size change; onInputSizeChanged
    * compares against it.
    */
   private int frameWidth = -1;
   private int frameHeight = -1;
   /**
    * One slot per adjustment, null while that adjustment is off; the setters keep each non-null
    * slot in filters.
    */
   GPUImageContrastFilter contrast = null;
   GPUImageBrightnessFilter brightness = null;
   GPUImageExposureFilter exposure = null;
   GPUImageHueFilter hue = null;
   GPUImageSaturationFilter saturation = null;
   GPUImageSharpenFilter sharp = null;
   MagicBeautyFilter beauty = null;
   /**
    * Pass order; it starts with the plain pass that the constructor and clearFilters add.
    */
   protected List<GPUImageFilter> filters = new ArrayList();

   public MagicImageAdjustFilter() {
      this.filters.add(new GPUImageFilter());
   }

   /**
    * Nulling both arrays makes onDrawFrame return -1 until onInputSizeChanged allocates them
    * again.
    */
   private synchronized void destroyFramebuffers() {
      if (frameBufferTextures != null) {
         GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
         frameBufferTextures = null;
      }

      if (frameBuffers != null) {
         GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
         frameBuffers = null;
      }

   }

   public int getSize() {
      return this.filters.size();
   }

   /**
    * Returns the live list, so edits made through it skip this object's lock and leave the effect
    * fields unchanged.
    */
   public List<GPUImageFilter> getFilters() {
      return this.filters;
   }

   /**
    * The index follows List.add rules: 0 to size, otherwise IndexOutOfBoundsException. The
    * framebuffer count catches up on the next frame.
    */
   public synchronized void addFilter(int index, GPUImageFilter filter) {
      this.filters.add(index, filter);
   }

   /**
    * Removes only the first equal element and does not destroy it; a null or absent filter leaves
    * the list unchanged.
    */
   public synchronized void removeFilter(GPUImageFilter filter) {
      this.filters.remove(filter);
   }

   /**
    * Drops every effect and adjustment; the plain pass comes back so the chain is never empty.
    */
   public synchronized void clearFilters() {
      // Every filter is destroyed, the plain pass included, before the references are dropped. The
      // framebuffers stay, and the length check in onDrawFrame resizes them.
      for (GPUImageFilter aFilter : this.filters) {
         aFilter.destroy();
      }
      this.filters.clear();
      this.contrast = null;
      this.brightness = null;
      this.exposure = null;
      this.hue = null;
      this.saturation = null;
      this.sharp = null;
      this.beauty = null;
      this.filters.add(new GPUImageFilter());
   }

   /**
    * Builds the filters that are new in the chain (or were destroyed); the view calls this before
    * every frame.
    */
   public synchronized void init() {
      // Filters that are already initialized are skipped, so calling this every frame builds only
      // the filters added since the last call.
      Iterator iterator = this.filters.iterator();

      while(iterator.hasNext()) {
         GPUImageFilter aFilter = (GPUImageFilter)iterator.next();
         if (!aFilter.isInitialized()) {
            aFilter.init();
         }
      }

   }

   /**
    * The list is kept so a later init() can rebuild the same filters. The framebuffers are
    * deleted, so onInputSizeChanged must reallocate them before drawing can resume.
    */
   public synchronized void onDestroy() {
      Iterator iterator = this.filters.iterator();

      while(iterator.hasNext()) {
         GPUImageFilter aFilter = (GPUImageFilter)iterator.next();
         aFilter.destroy();
      }

      this.destroyFramebuffers();
   }

   /**
    * Returns -1 when no offscreen framebuffers exist yet, and 1 otherwise. Every pass, including
    * the last, uses this filter's own vertex and texture buffers; the offscreen passes run at the
    * input size and the last at the output size.
    */
   public synchronized int onDrawFrame(int textureId) {
      // Example with three filters (plain, brightness, contrast) and two framebuffers: pass 0
      // draws the input texture into framebuffer 0, pass 1 reads texture 0 into framebuffer 1, and
      // pass 2 reads texture 1 into the final target. With only the plain pass the arrays are
      // empty and a single pass draws straight to the target.
      if (frameBuffers != null && frameBufferTextures != null) {
         // The list length changed since allocation (for example a setter ran), so rebuild at the
         // last input size to keep frameBuffers[i] in range.
         if (frameBuffers.length != this.filters.size() - 1) {
            this.onInputSizeChanged(this.mIntputWidth, this.mIntputHeight);
         }
         int size = this.filters.size();
         int previousTexture = textureId;

         for(int i = 0; i < size; ++i) {
            GPUImageFilter filter = this.filters.get(i);
            boolean isNotLast = i < size - 1;
            if (isNotLast) {
               GLES20.glViewport(0, 0, this.mIntputWidth, this.mIntputHeight);
               GLES20.glBindFramebuffer(36160, frameBuffers[i]);
               GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
               filter.onDrawFrame(previousTexture, this.mGLCubeBuffer, this.mGLTextureBuffer);
               // Because each offscreen pass unbinds afterwards, the last pass draws to the
               // default framebuffer (0) whenever the chain has more than one filter.
               GLES20.glBindFramebuffer(36160, 0);
               // The texture just written becomes the next pass's input.
               previousTexture = frameBufferTextures[i];
            } else {
               GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
               filter.onDrawFrame(previousTexture, this.mGLCubeBuffer, this.mGLTextureBuffer);
            }
         }

         return 1;
      } else {
         return -1;
      }
   }

   /**
    * Same chain as the one-argument form, but only the last pass uses the caller's vertex and
    * texture buffers. The offscreen passes keep this filter's own buffers.
    */
   public synchronized int onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
      if (frameBuffers != null && frameBufferTextures != null) {
         if (frameBuffers.length != this.filters.size() - 1) {
            this.onInputSizeChanged(this.mIntputWidth, this.mIntputHeight);
         }
         int size = this.filters.size();
         int previousTexture = textureId;

         for(int i = 0; i < size; ++i) {
            GPUImageFilter filter = this.filters.get(i);
            boolean isNotLast = i < size - 1;
            if (isNotLast) {
               GLES20.glViewport(0, 0, this.mIntputWidth, this.mIntputHeight);
               GLES20.glBindFramebuffer(36160, frameBuffers[i]);
               GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
               filter.onDrawFrame(previousTexture, this.mGLCubeBuffer, this.mGLTextureBuffer);
               GLES20.glBindFramebuffer(36160, 0);
               previousTexture = frameBufferTextures[i];
            } else {
               GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
               filter.onDrawFrame(previousTexture, cubeBuffer, textureBuffer);
            }
         }

         return 1;
      } else {
         return -1;
      }
   }

   /**
    * Forwards the size to every filter. Rebuilds the framebuffers when they exist at a different
    * size or count, and allocates them when they are absent.
    */
   public synchronized void onInputSizeChanged(int width, int height) {
      super.onInputSizeChanged(width, height);
      int size = this.filters.size();

      int i;
      for(i = 0; i < size; ++i) {
         this.filters.get(i).onInputSizeChanged(width, height);
      }

      // Deleting here also nulls the arrays, which sends control into the allocation block below.
      if (frameBuffers != null && (this.frameWidth != width || this.frameHeight != height || frameBuffers.length != size - 1)) {
         this.destroyFramebuffers();
         this.frameWidth = width;
         this.frameHeight = height;
      }

      if (frameBuffers == null) {
         // There are size - 1 targets because the last pass draws to the caller's target. A list
         // of one filter gives zero-length arrays, which still count as allocated.
         frameBuffers = new int[size - 1];
         frameBufferTextures = new int[size - 1];

         for(i = 0; i < size - 1; ++i) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(3553, frameBufferTextures[i]);
            // Allocates empty RGBA unsigned-byte storage at the input size. Linear filtering and
            // clamp-to-edge follow, and the texture is then attached as the framebuffer's color
            // attachment.
            GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, (Buffer)null);
            GLES20.glTexParameterf(3553, 10240, 9729.0F);
            GLES20.glTexParameterf(3553, 10241, 9729.0F);
            GLES20.glTexParameterf(3553, 10242, 33071.0F);
            GLES20.glTexParameterf(3553, 10243, 33071.0F);
            GLES20.glBindFramebuffer(36160, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, frameBufferTextures[i], 0);
            GLES20.glBindTexture(3553, 0);
            // Unbinds both so that later GL calls do not write into this pass's target.
            GLES20.glBindFramebuffer(36160, 0);
         }
      }

   }

   /**
    * All setters follow the same rule. Zero removes and destroys the filter. A nonzero value
    * creates it on first use and appends it, so the chain order follows the order in which effects
    * were enabled. Any change in chain length takes effect on the next onInputSizeChanged or the
    * next frame drawn.
    */
   public synchronized void setBeauty(int level) {
      // The int level is widened and compared with 0.0F, so any nonzero level turns beauty on.
      if (level != 0.0F) {
         if (this.beauty == null) {
            this.beauty = new MagicBeautyFilter();
            this.filters.add(this.beauty);
         }

         this.beauty.setBeautyLevel(level);
      } else {
         // If the filter was never created this removes nothing, since List.remove(null) finds no
         // null element, and the null check skips destroy.
         this.filters.remove(this.beauty);
         if (this.beauty != null) {
            this.beauty.destroy();
         }
         this.beauty = null;
      }

   }

   public synchronized void setBrightness(float brightnessValue) {
      // Example: calling setBrightness(0.2f) twice creates one filter and updates it.
      // setBrightness(0) then removes and destroys it, and a later nonzero value appends a new
      // filter at the end of the chain.
      if (brightnessValue != 0.0F) {
         if (this.brightness == null) {
            this.brightness = new GPUImageBrightnessFilter();
            this.filters.add(this.brightness);
         }

         this.brightness.setBrightness(brightnessValue);
      } else {
         this.filters.remove(this.brightness);
         if (this.brightness != null) {
            this.brightness.destroy();
         }
         this.brightness = null;
      }

   }

   public synchronized void setContrast(float contrastValue) {
      if (contrastValue != 0.0F) {
         if (this.contrast == null) {
            this.contrast = new GPUImageContrastFilter();
            this.filters.add(this.contrast);
         }

         this.contrast.setContrast(contrastValue);
      } else {
         this.filters.remove(this.contrast);
         if (this.contrast != null) {
            this.contrast.destroy();
         }
         this.contrast = null;
      }

   }

   public synchronized void setExposure(float exposureValue) {
      if (exposureValue != 0.0F) {
         if (this.exposure == null) {
            this.exposure = new GPUImageExposureFilter();
            this.filters.add(this.exposure);
         }

         this.exposure.setExposure(exposureValue);
      } else {
         this.filters.remove(this.exposure);
         if (this.exposure != null) {
            this.exposure.destroy();
         }
         this.exposure = null;
      }

   }

   public synchronized void setHue(float hueValue) {
      if (hueValue != 0.0F) {
         if (this.hue == null) {
            this.hue = new GPUImageHueFilter();
            this.filters.add(this.hue);
         }

         this.hue.setHue(hueValue);
      } else {
         this.filters.remove(this.hue);
         if (this.hue != null) {
            this.hue.destroy();
         }
         this.hue = null;
      }

   }

   public synchronized void setSaturation(float saturationValue) {
      if (saturationValue != 0.0F) {
         if (this.saturation == null) {
            this.saturation = new GPUImageSaturationFilter();
            this.filters.add(this.saturation);
         }

         this.saturation.setSaturation(saturationValue);
      } else {
         this.filters.remove(this.saturation);
         if (this.saturation != null) {
            this.saturation.destroy();
         }
         this.saturation = null;
      }

   }

   public synchronized void setSharpness(float sharpness) {
      if (sharpness != 0.0F) {
         if (this.sharp == null) {
            this.sharp = new GPUImageSharpenFilter();
            this.filters.add(this.sharp);
         }

         this.sharp.setSharpness(sharpness);
      } else {
         this.filters.remove(this.sharp);
         if (this.sharp != null) {
            this.sharp.destroy();
         }
         this.sharp = null;
      }

   }
}
