package com.cyvetec.mediasdk.filter.advanced.transition;

import android.opengl.GLES20;

import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;

/**
 * Lays a picture with transparent parts (the texts and views of a project) over the frames drawn: the
 * picture is the "from" of a transition that never moves on, shown where it is not transparent.
 */
public class MagicOverlayFilter extends MagicTransitionFilter {

   public MagicOverlayFilter() {
      // Where the overlay's alpha is 0 the frame drawn shows, and where it is 1 the overlay's
      // colour; alpha 0.25 gives a quarter overlay.
      super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, "precision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D from;\nuniform sampler2D to;\n\nvoid main()\n{\n    vec4 over = texture2D(from, textureCoordinate);\n    gl_FragColor = mix(texture2D(to, textureCoordinate), vec4(over.rgb, 1.0), over.a);\n}");
   }

   protected void onInit() {
      super.onInit();
      int programHandle = this.getProgram();
      // progress and resolution stay -1, and GL ignores writes there.
      this.mFrom = GLES20.glGetUniformLocation(programHandle, "from");
      this.mFromTo = GLES20.glGetUniformLocation(programHandle, "to");
   }
}
