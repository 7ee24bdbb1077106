/*
 * Video asset with two frame sources: the shared codec engine from ContextHolder, attached by
 * applyViewParam or startDecode, and the object that startDecodeBitmap creates, which yields raw
 * frame bytes. Size, duration and present time come from the engine once it is attached, and from
 * the other source otherwise. Its own AudioCodecEngine is opened lazily, and its PCM is mixed into
 * caller buffers, with any overflow kept in audioCache for the next call.
 */
package com.cyvetec.mediasdk.template;

import android.graphics.Bitmap;
import android.util.Log;

import com.cyvetec.mediasdk.camera.AudioCodecEngine;
import com.cyvetec.mediasdk.camera.MediaCodecEngine;
import com.cyvetec.mediasdk.psd.ViewParam;
import com.cyvetec.mediasdk.util.ContextHolder;

import java.io.File;

import org.easydarwin.video.render.a;

/***
 * 视频素材，包含相关属性 和操作
 */
public class VideoAsset extends Asset {
	/**
	 * -1 marks an unknown frame count; getDuration fills it once, and setDuration can override it.
	 */
	private long duration = -1;
	private long cursor = 0;

	private MediaCodecEngine mediaCodecEngine = null;
	private AudioCodecEngine audioCodecEngine = null;

	private a mMediaSourceTest = null;
	private Bitmap mBitmap = null;

	// 设置宽高
	private int width;
	private int height;
	private boolean useSrcAudio;// 是否使用原视频自带音频
	private byte[] audioCache = null;// 上一次多余的音频存储块，放在buf头部
	private AudioGroup audioGroup = null;

	public VideoAsset() {
		setAssetType(AssetType.VIDEO);
		audioCodecEngine = new AudioCodecEngine();
	}

	/**
	 * 设置viewParam，动画
	 */
	public void applyViewParam(ViewParam param) {
		if (mediaCodecEngine == null)
			mediaCodecEngine = ContextHolder.getInstance().getCodecEngine();
		mediaCodecEngine.applyViewParam(param, 0);

	}

	public void closeDecode() {

		if (mediaCodecEngine != null) {
			mediaCodecEngine.releaseCodec();
			Log.i("ExcecuteProject", "closeDecode:" + this.getUri().getPath()
					+ "@" + mediaCodecEngine);
			cursor = 0;
		}

		// Releasing the audio decoder makes the next currentAudio reopen it at the time it is
		// given.
		if (audioCodecEngine.isInitial()) {
			audioCodecEngine.release();
		}
	}

	public void closeDecodeBitmap() {

		if (mMediaSourceTest != null) {
			mMediaSourceTest.e();
			mMediaSourceTest = null;
			cursor = 0;
		}
	}

	/**
	 * 获取当前的音频片段，保存到之后的编码中
	 */
	public byte[] currentAudio(long curMs) {
		if (!audioCodecEngine.isInitial()) {
			// The audio decoder is opened on first use at curMs and then reused until closeDecode
			// releases it.
			audioCodecEngine.initMediaDecode(this.getUri().getPath(), curMs);
		}
		return audioCodecEngine.getPCMData(curMs);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public long getCursor() {
		return cursor;
	}

	public long getDuration() {

		if (mediaCodecEngine != null) {
			// The first call opens the file at position 0 to read its length.
			if (duration == -1) {
				startDecode(0);
				// Converts the engine length at 30 frames per second; e.g. 5000 gives 5000 * 30 /
				// 1000 = 150.
				duration = mediaCodecEngine.duration() * 30 / 1000;// 因为是1s 30帧
			}

			return duration;
		} else {
			// Without an engine, the frame source is opened on demand before its length is read.
			if (mMediaSourceTest == null)
				startDecodeBitmap();
			if (duration == -1)
				duration = (mMediaSourceTest.i()) * 30 / 1000;// 因为是1s
			// 30帧
			return duration;
		}
	}

	public long getFrameOffset() {
		return mediaCodecEngine.getFrameOffset();
	}

	public int getFrameRate() {
		return mMediaSourceTest.b();
	}

	public int getHeight() {
		if (mediaCodecEngine != null && height == 0)
			height = mediaCodecEngine.getVideoHeight();
		if (height == 0)
			height = mMediaSourceTest.h();
		return height;
	}

	public byte[] getNextBitmap() {

		// The source is reopened once if b() does not return 0; if it still does not, null is
		// returned.
		if (mMediaSourceTest.b() != 0) {
			closeDecodeBitmap();
			startDecodeBitmap();
			Log.e("MJX", "===get frame err ==================");
			if (mMediaSourceTest.b() != 0) {
				closeDecodeBitmap();
				return null;
			}
		}
		cursor++;
		byte[] data = mMediaSourceTest.c();
		// Reaching the frame count, or getting a null frame, closes the source and resets the
		// cursor to 0.
		if (cursor >= getDuration() || data == null) {
			closeDecodeBitmap();
		}

		return data;
	}

	public long getNextFrame() {

		return mediaCodecEngine.renderFrame();
	}

	public long getPresentMs() {
		return mediaCodecEngine != null ? mediaCodecEngine.getCurPresentMs()
				: mMediaSourceTest.f();
	}

	public int getWidth() {
		if (mediaCodecEngine != null) {
			if (width == 0)
				width = mediaCodecEngine.getVideoWidth();
			return width;
		} else {
			if (width == 0)
				width = mMediaSourceTest.g();
			return width;
		}

	}

	/**
	 * 合成当前的音频片段，要控制音量
	 */
	public byte[] mixAudio(byte[] buf, long curMs, float audioVolume) {
		// 如果傳進去的參數沒有緩存為空，就直接返回空

		if (buf == null)
			return null;
		else
			Log.i("mixAudio", "mixAudio ing");
		int idx = 0;
		if (audioCache != null && audioCache.length >= 0) {// 如果没有多余则idx是0
			int total = audioCache.length;
			byte[] rest = null;
			// 如果多余的长度比当前要复制的字节要长
			if (audioCache.length > buf.length) {
				// 那么暂存多余的字节数组
				rest = new byte[audioCache.length - buf.length];
				// E.g. 6000 cached bytes and a 4096-byte buf: bytes 4096 to 5999 become the new
				// 1904-byte cache, 4096 bytes are written, and buf returns without decoding.
				System.arraycopy(audioCache, buf.length, rest, 0,
						audioCache.length - buf.length);
				total = buf.length;// 0<total<=buf.length，则要复制buf.length个字节
			}
			for (int i = 0; i + 1 < total; i += 2) {// 循环赋值，乘以音量把16位样本压小
				// Each byte pair is a little-endian 16-bit sample, scaled by the volume, cast back
				// to short and written low byte first; an odd trailing byte is left as it was.
				short sample = (short) (((audioCache[i] & 0xFF) | (audioCache[i + 1] << 8)) * audioVolume);
				buf[i] = (byte) sample;
				buf[i + 1] = (byte) (sample >> 8);
			}
			idx += total;// 指向buf中已填充部分之后
			audioCache = null;
			// 缓存里面的如果当前便签还没读完还有剩余的赋给缓存
			if (rest != null) {
				audioCache = rest;
				return buf;
			}
		}

		if (idx < buf.length) {
			int errCount = 0;
			// Null chunks are counted across the whole call, not consecutively: after the fifth,
			// buf is returned with its unfilled tail untouched.
			do {
				// 没有记录上次音频帧则获取当前帧
				byte[] newBuf = currentAudio(this.getPresentMs());

				if (newBuf == null) {// 当前的視頻可能還沒有開始或者是到頭或者是音頻沒解碼
					if (errCount > 3)
						return buf;
					else {
						errCount++;
						curMs += 40;
					}
				} else {
					// 如果buf无音频，复制音频同时乘以比重，保存进buf
					int total = newBuf.length;
					// E.g. idx 1000, buf 4096 and a 4096-byte chunk: the first 3096 bytes fill
					// buf, and the last 1000 bytes become audioCache.
					if (newBuf.length > (buf.length - idx)) {
						audioCache = new byte[newBuf.length + idx - buf.length];
						System.arraycopy(newBuf, buf.length - idx, audioCache,
								0, newBuf.length + idx - buf.length);
						total = buf.length - idx;
					}
					for (int i = idx; i + 1 < total + idx; i += 2) {
						short sample = (short) (((newBuf[i - idx] & 0xFF) | (newBuf[i - idx + 1] << 8)) * audioVolume);
						buf[i] = (byte) sample;
						buf[i + 1] = (byte) (sample >> 8);
					}
					idx += total;
				}
			} while (idx < buf.length);
		}
		return buf;
	}

	public void setCursor(long cursor) {
		this.cursor = cursor;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMusic(AudioGroup audioGroup) {
		this.audioGroup = audioGroup;
	}

	public void setUseSrcAudio(boolean useSrcAudio) {
		this.useSrcAudio = useSrcAudio;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void startDecode(long seek) {
		if (mediaCodecEngine == null)
			mediaCodecEngine = ContextHolder.getInstance().getCodecEngine();
		File file = new File(this.getUri().getPath());
		mediaCodecEngine.startPlayFile(file, seek, true);
	}

	public void startDecodeBitmap() {
		if (mMediaSourceTest == null) {
			mMediaSourceTest = new a();

			mMediaSourceTest.a(this.getUri().getPath());
			int ret = mMediaSourceTest.a();
			// A failed open is only logged; the object stays assigned, so later calls do not
			// reopen it until closeDecodeBitmap clears it.
			if (ret != 0) {
				Log.e("ExcecuteProject", "open source fail:" + ret + "@"
						+ this.getUri().getPath());
			}
		}
	}

}
