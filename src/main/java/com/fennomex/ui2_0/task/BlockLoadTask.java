/*
 * Builds one FrameStrip per clip for a block seek bar in the background. A video clip gets count
 * frames spaced evenly over its trimmed range, and an image clip gets its thumbnail repeated count
 * times. Each clip's count is its share of the total duration times the bar's max size. Strip
 * positions are fractions from 0 to 1 of that total. Frames come from the memory cache, then the
 * disk cache, then the video itself. With reportProgress set, each frame or image strip is
 * published as soon as it is made, and deliver hands the final list to the seek bar unless the
 * task was cancelled.
 */
package com.fennomex.ui2_0.task;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import com.fennomex.common.BitmapCache;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.bean.FrameStrip;
import com.fennomex.ui2_0.player.VideoClipBlockSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

public class BlockLoadTask extends ListLoadTask {
	
	private VideoClipBlockSeekBar seekBar;
	
	/**
	 * Set by cancel from another thread; the background loops and the UI-thread callbacks check it
	 * to stop work and suppress delivery.
	 */
	private volatile boolean cancelled;
	
	private List<ClipVideo> clips;
	
	private boolean reportProgress = false;
	
	public BlockLoadTask(VideoClipBlockSeekBar seekbar, List<ClipVideo> clips,boolean reportProgress) {
		super();
		this.seekBar = seekbar;
		this.clips = clips;
		this.reportProgress = reportProgress;
	}
	
	/**
	 * Blocks until the seek bar reports a positive max size or the task is cancelled, polling
	 * every 100 ms with no upper bound. The path argument is unused.
	 */
	private int waitForMaxSize(String path) throws InterruptedException{
		int maxsize = 0;
		while (maxsize<=0 && !cancelled) {
			maxsize = seekBar.getMaxSize();
			if (maxsize<=0) {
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
	
	/**
	 * Returns null when cancelled or when count <= 0 before starting, when cancelled mid-loop, or
	 * when setDataSource throws. Returns an empty list if the file is missing. Frames the
	 * retriever cannot produce are skipped, so the list can be shorter than count. The parameters
	 * i, start and end are only used for progress reports.
	 */
	private List<Drawable> buildPreviewFrames(ClipVideo clip, int count,int i,float start,float end) throws IOException{
		ArrayList<Drawable> clipImages = null;
		if (cancelled) {
			return clipImages;
		}
		if (count<=0) {
			return clipImages;
		}
		clipImages = new ArrayList<Drawable>();
		File file = new File(clip.filePath);
		if (file.exists()) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
			try {  
		        retriever.setDataSource(clip.filePath);
		    } catch (Exception ex) {  
		    	ex.printStackTrace();
		        return null;
		    } 
			// The step between samples, in microseconds, as the trimmed length divided by count.
			// Example: duration 10000, begin 0.2, end 0.7, count 5 gives 10,000,000 × 0.5 / 5 =
			// 1,000,000. realBegin is then 2,000,000 and realEnd 7,000,000, so the samples fall at
			// 2, 3, 4, 5 and 6 seconds.
			long size = (long) (((long)clip.duration*1000)*(clip.end-clip.begin))/(long)count;
			String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			long realBegin = (long)(clip.duration*clip.begin)*1000;
			long realEnd = (long)(clip.duration*clip.end)*1000;
			for (int j = 0; j < count; j++) {
				if (cancelled) {
					return null;
				}
				long positon = j*size+realBegin;
				long resultpositon = 0;
				// round to the nearest 500 us
				if ((positon%500)>=250) {
					resultpositon = (long) (positon-(positon%500)+500.0);
				}else {
					resultpositon = (long) (positon-(positon%500));
				}
				// Rounding up can overshoot the trimmed end, so the position is clamped to
				// realEnd.
				if (resultpositon>realEnd) {
					resultpositon = realEnd;
				}
				// The key combines the path and the rounded time; FramePreviewTask builds keys the
				// same way, so the two tasks share cached frames.
				String cacheTitle = clip.filePath+resultpositon+"temp-preview.png";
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
				if (reportProgress) {
					// Type-0 progress layout: the frame, then the clip index, then the clip's
					// start and end fractions, matching what onProgressUpdate unpacks.
					publishProgress(0,image,i,start,end);
				}
				clipImages.add(image);
			}
			return clipImages;
			} finally {
				retriever.release();
			}
		}
		return clipImages;
	}
	private Drawable loadThumbnail(String path){
		Bitmap bm = BitmapCache.loadBitmap(path, 200);
		if (bm==null) {
			bm = ImageUtils.decodeSampledByMaxSize(path, 200.0f, 112.0f);
		}
		Drawable thumb = new BitmapDrawable(bm);
		return thumb;
	}
	
	/**
	 * Returns null for a null or empty list, or on cancellation. Image clips add their full
	 * duration to the total, while video clips add duration × (end − begin). It blocks until the
	 * seek bar has a size. If that wait is interrupted, maxSize stays 0, every per is 0, and each
	 * clip gets one slot.
	 */
	private List<FrameStrip> buildBlockNodes(List<ClipVideo> clips) throws IOException{
		List<FrameStrip> blockNodes = new ArrayList<FrameStrip>();
		
		if (clips==null || clips.size()==0) {
			return null;
		}
		long totalDuration = 0;
		for (int i = 0; i < clips.size(); i++) {
			if (clips.get(i).clipType==ClipVideo.CLIP_TYPE_IMAGE) {
				totalDuration += clips.get(i).duration;
			}else {
				float precent = clips.get(i).end-clips.get(i).begin;
				totalDuration += clips.get(i).duration*precent;
			}
		}
		int maxSize = 0;
		try {
			maxSize = waitForMaxSize(clips.get(0).filePath);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		long currentDuration = 0;
		for (int i = 0; i < clips.size(); i++) {
			if (cancelled) {
				return null;
			}
			ClipVideo video = clips.get(i);
			long tempsec = (long) ((video.end-video.begin)*video.duration);
			currentDuration = currentDuration+tempsec;
			// Example: a 5000 trimmed clip out of a 20000 total with maxSize 30 gives 7.5, which
			// stays 7 because only a fraction above 0.5 rounds up. Any value from 0 up to but not
			// including 1 becomes 1, so every clip gets at least one slot.
			double per = (video.end-video.begin)*video.duration/totalDuration*maxSize;
			int count = (int) per;
			if (per-count>0.5) {
				count = (int) (per+1);
			}
			if (per>=0 && per<1.0) {
				count = 1;
			}
			// Despite the names, startTime is where this clip ends and endTime is where it begins;
			// they are passed in swapped order below, so buildPreviewFrames receives the beginning
			// fraction first.
			float startTime = (float)currentDuration/(float)totalDuration;
			float endTime = startTime-(float)tempsec/(float)totalDuration;
			if (video.clipType==ClipVideo.CLIP_TYPE_VIDEO) {
				List<Drawable> framelist = buildPreviewFrames(video,count,i,endTime,startTime);
				// A null list (failed data source or cancellation) leaves this clip without a
				// strip, while a missing file still adds a strip with no frames.
				if (framelist!=null) {
					FrameStrip block = new FrameStrip();
					block.frames = framelist;
					double seekeLength =0;
					// Sums the trimmed durations of clips 0 to i, so startPos is this clip's end
					// fraction. Example: trimmed 4000 then 6000 with a total of 10000 gives the
					// second clip endPos 1.0 and startPos 0.4.
					for (int j = 0; j < i+1; j++) {
						if (clips == null || clips.size()<=j) {
							break;
						}
						float percent = clips.get(j).end-clips.get(j).begin;
						seekeLength += (double)(clips.get(j).duration*percent);
					}
					
					float startPos = (float) seekeLength/totalDuration;
					if (startPos>1) {
						startPos = 1;
					}
					float compper = (float)(video.end-video.begin);
					block.startPos = startPos-((video.duration*compper)/(float)totalDuration);
					block.endPos = startPos;
					blockNodes.add(block);
				}
			}else if (video.clipType == ClipVideo.CLIP_TYPE_IMAGE) {
				
				Drawable image = loadThumbnail(video.filePath);
				List<Drawable> pictures = new ArrayList<Drawable>();
				FrameStrip block = new FrameStrip();
				block.frames = pictures;
				for (int j = 0; j < count; j++) {
					if (cancelled) {
						return null;
					}
					pictures.add(image);
				}
				double seekeLength =0;
				for (int j = 0; j < i+1; j++) {
					float percent = clips.get(j).end-clips.get(j).begin;
					seekeLength += (double)(clips.get(j).duration*percent);
				}
				float startPos = (float) seekeLength/totalDuration;
				if (startPos>1) {
					startPos = 1;
				}
				float compper = (float)(video.end-video.begin);
				block.startPos = startPos-((video.duration*compper)/(float)totalDuration);
				block.endPos = startPos;
				if (reportProgress) {
					// Type-1 progress layout: the whole frame list, then the start and end
					// fractions.
					publishProgress(1,block.frames,block.startPos,block.endPos);
				}
				blockNodes.add(block);
			}
		}
		return blockNodes;
	}
	
	/**
	 * The params are ignored; the clips come from the constructor. An IOException is printed and
	 * gives a null result.
	 */
	@Override
	protected List<FrameStrip> load(String... params) {
		if (cancelled) {
			return null;
		}
		List<FrameStrip> children = null;
		try {
			children = buildBlockNodes(clips);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return children;
	}
	
	public void cancel(){
		cancelled = true;
	};
	
	/**
	 * Runs on the UI thread through onPostExecute; after cancel, neither the seek bar nor the
	 * listener is updated.
	 */
	protected void deliver(List<FrameStrip> result) {
		if (cancelled) {
			return;
		}
		seekBar.setBlockNodes(result);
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
		// Arrays.copyOf into String[] throws ArrayStoreException if any execute argument is not a
		// String.
		return load(Arrays.copyOf(params, params.length, String[].class));
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliver((List<FrameStrip>)result);
	}
	@Override
	protected void onProgressUpdate(Object... imgs) {
		if (reportProgress) {
			int type = (Integer) imgs[0];
			if (type==0) {
				Drawable clipData = (Drawable) imgs[1];
				int index = (Integer) imgs[2];
				float start = (Float) imgs[3];
				float end = (Float) imgs[4];
				if (clipData!=null && !cancelled) {
					seekBar.addImageToNodes(index,clipData,start,end);
				}
			}else if (type==1) {
				List<Drawable> frames = (List<Drawable>) imgs[1];
				float start = (Float) imgs[2];
				float end = (Float) imgs[3];
				if (frames!=null && !cancelled) {
					seekBar.addImagesNode(frames, start, end);
				}
			}
			super.onProgressUpdate(imgs);
		}
	}
}
