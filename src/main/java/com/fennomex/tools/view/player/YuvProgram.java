/*
 * Holds a GL ES 2.0 program and three textures for one YUV frame. build compiles and links the
 * shaders and looks up the attribute and sampler locations. setVertices must supply a quad before
 * draw does anything. bindFrame uploads the planes on texture units unit to unit + 2, and draw
 * binds those same units and draws. Every call needs a current GL context on the calling thread.
 */
package com.fennomex.tools.view.player;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL program that draws a YUV 4:2:0 frame from three luminance textures (Y, U, V) onto a quad.
 */
public class YuvProgram {

	/**
	 * Full-screen quad as a triangle strip, x/y pairs.
	 */
	public static final float[] DEFAULT_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

	/**
	 * One u/v pair per vertex of DEFAULT_VERTICES. v is flipped, so the first uploaded row of each
	 * plane shows at the top of the quad.
	 */
	private static final float[] TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

	private static final String VERTEX_SHADER =
			"attribute vec4 vPosition;\n" +
			"attribute vec2 a_texCoord;\n" +
			"varying vec2 tc;\n" +
			"void main() {\n" +
			"  gl_Position = vPosition;\n" +
			"  tc = a_texCoord;\n" +
			"}\n";

	/**
	 * Each plane is sampled from its red channel, which holds the luminance byte. U and V are
	 * shifted by 0.5, so a chroma value of 0.5 adds nothing and gives r = g = b = y, before the
	 * three are mixed into RGB.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D tex_y;\n" +
			"uniform sampler2D tex_u;\n" +
			"uniform sampler2D tex_v;\n" +
			"varying vec2 tc;\n" +
			"void main() {\n" +
			"  float y = texture2D(tex_y, tc).r;\n" +
			"  float u = texture2D(tex_u, tc).r - 0.5;\n" +
			"  float v = texture2D(tex_v, tc).r - 0.5;\n" +
			"  gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.770 * u, 1.0);\n" +
			"}\n";

	/**
	 * index of the first of the three texture units the program uses
	 */
	private final int unit;
	private int program = 0;
	private int positionHandle = -1;
	private int coordHandle = -1;
	private final int[] samplerHandles = new int[3];
	private final int[] textures = new int[3];
	private FloatBuffer vertexBuffer = null;
	private final FloatBuffer coordBuffer = toBuffer(TEXTURE_COORDS);

	public YuvProgram(int unit) {
		this.unit = unit;
	}

	public boolean isBuilt() {
		return program != 0;
	}

	public void build() {
		int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertex);
		GLES20.glAttachShader(program, fragment);
		GLES20.glLinkProgram(program);
		positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
		coordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
		samplerHandles[0] = GLES20.glGetUniformLocation(program, "tex_y");
		samplerHandles[1] = GLES20.glGetUniformLocation(program, "tex_u");
		samplerHandles[2] = GLES20.glGetUniformLocation(program, "tex_v");
	}

	public void setVertices(float[] vertices) {
		vertexBuffer = toBuffer(vertices);
	}

	/**
	 * Uploads the three planes; the Y plane is width x height, U and V are half of that each way.
	 */
	public void bindFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
		if (textures[0] == 0)
			GLES20.glGenTextures(3, textures, 0);
		upload(0, y, width, height);
		// Example: a 640x480 frame gives a 640x480 Y texture and 320x240 U and V textures.
		upload(1, u, width / 2, height / 2);
		upload(2, v, width / 2, height / 2);
	}

	public void draw() {
		if (vertexBuffer == null)
			return;
		GLES20.glUseProgram(program);
		// A stride of 8 bytes is two floats per vertex, matching the x/y and u/v pairs.
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
		GLES20.glEnableVertexAttribArray(coordHandle);
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			// Each sampler uniform is set to the unit its texture is bound on, so Y, U and V reach
			// tex_y, tex_u and tex_v.
			GLES20.glUniform1i(samplerHandles[i], unit + i);
		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(coordHandle);
	}

	private void upload(int index, ByteBuffer plane, int width, int height) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// GL ES 2.0 needs clamp-to-edge wrapping and a non-mipmap filter for textures that are not
		// a power of two in size, such as 320x240.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// GL_LUMINANCE stores one byte per texel, which the shader reads back in r, g and b.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static FloatBuffer toBuffer(float[] values) {
		// glVertexAttribPointer reads a direct buffer in native byte order; resetting the position
		// to 0 makes reading start at the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
