/*
 * Creates GLES 2 textures and shader programs for the rendering code. Bitmaps and asset images
 * become 2D textures with linear filtering and edge clamping, and a stream gets an external OES
 * texture. Shader text is read from raw resources through MagicParams.context, then compiled and
 * linked into a program. The asset overload of loadTexture decodes the image and passes it to the
 * bitmap overload, and loadProgram builds each shader with loadShader.
 */
package com.cyvetec.mediasdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * GLES 2 helpers: textures, shaders and programs. Call them on a thread with a current GL context.
 */
public class OpenGLUtils {
    private static final String TAG = "OpenGLUtils";
    /**
     * Sentinel with two uses: it asks loadTexture for a fresh texture, and it reports a failed
     * asset load. A caller can therefore pass its previous result straight back in.
     */
    public static final int NO_TEXTURE = -1;

    private OpenGLUtils() {
    }

    /**
     * Uploads the bitmap into a new texture, or into usedTexId when that is not NO_TEXTURE.
     * Returns the texture id.
     */
    public static int loadTexture(final Bitmap img, final int usedTexId, boolean recycle) {
        int textures[] = new int[1];
        // A new texture gets its filtering and wrap mode once, here, and texImage2D allocates its
        // storage at the bitmap's size.
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        } else {
            // Reusing a texture replaces its pixels with texSubImage2D, which allocates nothing.
            // The bitmap must fit within the size the texture was first given, and the parameters
            // set at creation stay as they are.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, img);
            textures[0] = usedTexId;
        }
        // Recycling comes after the upload, because GL has copied the pixels by then. With recycle
        // true, the caller must not touch the bitmap again.
        if (recycle) {
            img.recycle();
        }
        return textures[0];
    }

    /**
     * Loads a texture from an image in the app's assets; NO_TEXTURE if it can't be read.
     */
    public static int loadTexture(final Context context, final String name) {
        Bitmap bitmap = null;
        try {
            // decodeStream returns null for data it can't decode, so that case is handled below
            // together with the IOException.
            InputStream is = context.getResources().getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "can't read asset " + name, e);
        }
        // Both an unreadable asset and an image BitmapFactory can't decode leave bitmap null.
        if (bitmap == null) {
            return NO_TEXTURE;
        }
        // The decoded bitmap belongs only to this method, so it is recycled once it has been
        // uploaded.
        return loadTexture(bitmap, NO_TEXTURE, true);
    }

    /**
     * A new external (GL_TEXTURE_EXTERNAL_OES) texture, for a SurfaceTexture to stream into.
     */
    public static int getExternalOESTextureID() {
        // Only the name and parameters are set here; no storage is given, because the frames come
        // from whatever stream is attached to the texture.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    /**
     * The text of a raw resource (a shader), read with MagicParams.context.
     */
    public static String readShaderFromRawResource(final int resourceId) {
        // MagicParams.context must already be set, or this line throws NullPointerException.
        final InputStream inputStream = MagicParams.context.getResources().openRawResource(resourceId);
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder body = new StringBuilder();
        String nextLine;
        try {
            // readLine drops line ends, so a newline is added after each line; this keeps the line
            // numbers in compile logs matching the resource.
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
            bufferedReader.close();
        } catch (IOException e) {
            // A read error gives null rather than partial text.
            return null;
        }
        return body.toString();
    }

    /**
     * Creates and compiles one shader of type iType. On a failed compile the info log goes to
     * logcat and 0 is returned, a value GL never uses as a shader name.
     */
    public static int loadShader(final String strSource, final int iType) {
        int[] compiled = new int[1];
        int iShader = GLES20.glCreateShader(iType);
        GLES20.glShaderSource(iShader, strSource);
        GLES20.glCompileShader(iShader);
        GLES20.glGetShaderiv(iShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Compilation\n" + GLES20.glGetShaderInfoLog(iShader));
            return 0;
        }
        return iShader;
    }

    /**
     * Compiles and links the two shaders; 0 when either fails.
     */
    public static int loadProgram(final String strVSource, final String strFSource) {
        // The vertex shader is built first, and a fragment failure returns before any program is
        // created.
        int iVShader = loadShader(strVSource, GLES20.GL_VERTEX_SHADER);
        if (iVShader == 0) {
            Log.d(TAG, "Vertex Shader Failed");
            return 0;
        }
        int iFShader = loadShader(strFSource, GLES20.GL_FRAGMENT_SHADER);
        if (iFShader == 0) {
            Log.d(TAG, "Fragment Shader Failed");
            return 0;
        }

        int[] link = new int[1];
        int iProgId = GLES20.glCreateProgram();
        GLES20.glAttachShader(iProgId, iVShader);
        GLES20.glAttachShader(iProgId, iFShader);
        GLES20.glLinkProgram(iProgId);
        GLES20.glGetProgramiv(iProgId, GLES20.GL_LINK_STATUS, link, 0);
        // GL_LINK_STATUS is GL_TRUE (1) on success, so any value that isn't positive means the
        // link failed.
        if (link[0] <= 0) {
            Log.d(TAG, "Linking Failed");
            return 0;
        }
        // These shaders are only flagged for deletion while attached, so they live as long as the
        // program and the program stays usable.
        GLES20.glDeleteShader(iVShader);
        GLES20.glDeleteShader(iFShader);
        return iProgId;
    }
}
