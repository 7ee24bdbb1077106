/*
 * Extracts preview frames spaced evenly across a whole video for a VideoClipSeekBar in the
 * background. It first waits until the seek bar reports its size, then samples maxsize + 1
 * positions from 0 to the full duration. Each frame is taken from the memory cache, the disk cache
 * or the retriever. Each frame is published as soon as it is ready, and the full list is returned;
 * deliver then sets it on the seek bar unless the task was cancelled.
 */
package com.fennomex.ui2_0.task;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import com.fennomex.common.BitmapCache;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.ui2_0.player.VideoClipSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FramePreviewTask extends ListLoadTask {

	private int previewSize = 200;
	
	private VideoClipSeekBar seekBar;
	
	private volatile boolean cancelled;
	
	public FramePreviewTask(VideoClipSeekBar seekbar) {
		super();
		this.seekBar = seekbar;
	}
	
	/**
	 * The retriever argument is not read. This sleeps 100 ms after every poll, including the
	 * successful one. With a null seekBar it returns 0, which makes extractFrames give up.
	 */
	private int waitForMaxSize(MediaMetadataRetriever metaRetriever) throws InterruptedException{
		int maxsize = 0;
		if (seekBar!=null) {
			while (maxsize<=0 && !cancelled) {
				maxsize = seekBar.getMaxSize();
				Thread.sleep(100);
			}
		}
		
		return maxsize;
	}
	
	private Drawable toDrawable(Bitmap bmp) {
		if (bmp == null)
			return null;
		return new BitmapDrawable(bmp);
	}
	
	private List<Drawable> extractFrames(String path) throws IOException{
		ArrayList<Drawable> images = null;
		if (cancelled) {
			return images;
		}
		images = new ArrayList<Drawable>();
		File file = new File(path);
		if (file.exists()) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
			try {  
		        retriever.setDataSource(path);
		    } catch (Exception ex) {  
		    	ex.printStackTrace();
		        return null;
		    } 
			int maxsize = 0;
			try {
				maxsize = waitForMaxSize(retriever);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A size of 0 comes from a missing seek bar, cancellation during the wait or an
			// interrupt; the result is then null and nothing is extracted.
			if (maxsize<=0) {
				return null;
			}
			String strDur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (strDur==null) {
				return null;
			}
			String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			// The duration metadata is in milliseconds and becomes microseconds here. Example:
			// 10,000 ms with maxsize 40 gives 10,000,000 µs and an interval of 250,000.
			long duration = (long) (1000*Long.valueOf(strDur));
			long intervalTime = (long)(duration/(long)maxsize);
			// The bound is inclusive, so maxsize + 1 samples are taken, the last at the full
			// duration; in the example, 41 frames from 0 to 10 s.
			for (int i = 0; i <= maxsize; i++) {
				if (cancelled) {
					return null;
				}
				long positon = i*intervalTime;
				long resultpositon = 0;
				// round to the nearest 500 us
				if ((positon%500)>=250) {
					resultpositon = (long) (positon-(positon%500)+500.0);
				}else {
					resultpositon = (long) (positon-(positon%500));
				}
				// Rounding up near the end can exceed the duration, so the position is clamped to
				// it.
				if (resultpositon>duration) {
					resultpositon = duration;
				}
				String cacheTitle = path+resultpositon+"temp-preview.png";
				Bitmap bm = BitmapCache.getMemoryBitmap(cacheTitle);
				if (bm == null) {
					bm = BitmapCache.loadDiskBitmap(cacheTitle,-1);
				}
				if (bm == null) {
					bm = retriever.getFrameAtTime(resultpositon,2);
					if (bm==null) {
						continue;
					}
					if (rotationStr!=null && (rotationStr.equals("90") || rotationStr.equals("270"))) {
						bm = ImageUtils.centerCrop(bm, bm.getHeight(), bm.getWidth());
					}
					bm = ImageUtils.resizeViaTempFile(bm,200.0f);
					BitmapCache.cacheBitmap(cacheTitle, bm);
				}
				Drawable image = toDrawable(bm);
				// Published before it is added to the list, so the seek bar fills up while
				// extraction is still running.
				publishProgress(image);
				images.add(image);
			}
			return images;
			} finally {
				retriever.release();
			}
		}
		return images;
	}
	
	
	
	@Override
	protected List<Drawable> load(String... params) {
		if (cancelled) {
			return null;
		}
		List<Drawable> images = null;
		long startTime = System.currentTimeMillis();
		String path = params[0];
		if (path==null) {
			return null;
		}
		try {
			images = extractFrames(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (images==null) {
			return null;
		}
		System.out.println("usertime="+(System.currentTimeMillis()-startTime));
		return images;
	}
	
	public void cancel(){
		cancelled = true;
	};
	
	protected void deliver(List<Drawable> result) {
		if (cancelled) {
			return;
		}
		if (seekBar!=null) {
			seekBar.setImages(result);
		}
		if (null != listener) {
			listener.onResult(result);
		}
		super.onPostExecute(result);
	};
	public boolean isActive(){
		return !cancelled;
	}
	@Override
	protected Object doInBackground(Object[] params) {
		return load(Arrays.copyOf(params, params.length, String[].class));
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliver((List<Drawable>)result);
	}
	@Override
	protected void onProgressUpdate(Object... imgs) {
		Drawable image = (Drawable) imgs[0];
		if (image!=null && !cancelled) {
			seekBar.addImage(image);
		}
		if (null != listener) {
			listener.onResult(Collections.singletonList(imgs[0]));
		}
		super.onProgressUpdate(imgs);
	}
}
