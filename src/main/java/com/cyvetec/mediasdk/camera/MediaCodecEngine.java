/*
 * Decodes the video track of a file with MediaCodec, one frame per renderFrame call, and passes
 * recording, bitmap and view-parameter requests on to a MagicMediaCodecView. startPlayFile
 * releases any earlier codec, stores the file and start offset, and calls prepareDecode, which
 * builds the extractor and a decoder configured with the current surface (null if
 * setupOutputSurfaceTexture has not run yet). renderFrame then feeds samples and returns how long
 * to wait before the next frame. init_flag, read and written under the object's lock in most
 * places, controls whether decoding may run.
 */
package com.cyvetec.mediasdk.camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.cyvetec.mediasdk.psd.ViewParam;
import com.cyvetec.mediasdk.widget.MagicMediaCodecView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * record and compose media 
 */
public class MediaCodecEngine{

	private static final String TAG = "MediaCodecEngine";
	
	/**
	 * Wait for each dequeue call, in microseconds: 10000 us is 10 ms.
	 */
	private static final int	TIMEOUT_USEC = 10000;
	
	/**
	 * Filled by dequeueOutputBuffer in renderFrame; its presentationTimeUs is the base for the
	 * next frame delay and for getCurPresentMs.
	 */
	private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	
	private File mVideoFile;
	
	// video file offset start time.
	// ms
	private long offset_ms = -1;
	private long cur_ms = -1;		// current position
	private long cur_presentation_ms = -1; // current presentaion time offset
	
	/**
	 * Passed to releaseOutputBuffer: true draws each decoded frame to the surface, false drops it.
	 */
	private boolean mRender = false;
	
	public MediaExtractor extractor = null;
	private MediaCodec decoder = null; 
	private SurfaceTexture mSurfaceTexture;
	private Surface surface = null;
	
	/**
	 * Track duration in milliseconds, from KEY_DURATION in microseconds divided by 1000; keeps its
	 * last value if a format lacks that key.
	 */
	private int mVideoDuration = 0;
	
	// -1: codec not prepared
	// 0: ready to decode
	// 1: output surface replaced
	private int init_flag = -1;
	
	/**
	 * Display size, swapped from the coded size when the track is rotated 90 or 270 degrees.
	 */
	private int mVideoWidth, mVideoHeight;
	
	private MagicMediaCodecView codec_view = null;
	
	public MediaCodecEngine(MagicMediaCodecView view){
		codec_view = view;
	}
	
	/**
	 * Call after a video starts playing
	 * 
	 * @return video presentation time offset in milliseconds
	 */
	public long getCurPresentMs(){
		// Timestamp of the last buffer dequeued from the decoder, so it only changes after
		// renderFrame has produced output.
		return mBufferInfo.presentationTimeUs / 1000;
	}
	
	public long getFrameOffset(){
		// Timestamp in ms of the last sample queued to the decoder, or -1 right after
		// startPlayFile.
		return cur_presentation_ms;
	}
	
	public Bitmap getTransitionBitmap(){
		return codec_view.getCurBitmap();
	}
	
	public int getVideoWidth(){
		return mVideoWidth;
	}
	
	public int getVideoHeight(){
		return mVideoHeight;
	}
	
	public void startEncode(){
		codec_view.changeRecordingState(true);
	}
	
	public void stopEncode(){
		codec_view.changeRecordingState(false);
	}
	
	public int duration(){
		return mVideoDuration;
	}
	
	public void applyViewParam(ViewParam param, int target_frame_index){
		codec_view.applyViewParam(param, target_frame_index);
	}
	
	public void drawABitmap(Bitmap bitmap) {
		codec_view.drawABitmap(bitmap);
	}
		
	/**
	 * Takes the first track whose MIME starts with video/, configures a decoder for it against the
	 * current surface, seeks the extractor to the sync frame nearest offset_ms (times 1000 for
	 * microseconds) and starts the decoder. For an unreadable file or one with no video track,
	 * decoder stays null and renderFrame returns 0.
	 */
	void prepareDecode(long offset_ms) throws IOException {
		
        Log.d(TAG, "preparing decoder");
        
        File inputFile = mVideoFile;
        if (inputFile.canRead()) {
            extractor = new MediaExtractor();
            extractor.setDataSource(inputFile.toString());

            int trackCount = extractor.getTrackCount();
            
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                
                if (!mime.startsWith("video/"))
                    continue;
                
                extractor.selectTrack(i);
                Log.d(TAG, "mime: " + mime);
                
                int rotation = 0;
                // Example: a 1920x1080 track with rotation-degrees 90 is stored as 1080 wide and
                // 1920 high.
                if (format.containsKey("rotation-degrees"))
                	rotation = format.getInteger("rotation-degrees");
                    
                if (rotation == 90 || rotation == 270){
                	mVideoWidth = format.getInteger(MediaFormat.KEY_HEIGHT);
                	mVideoHeight = format.getInteger(MediaFormat.KEY_WIDTH);
                }else{
                	mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                	mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                }
                
                if (format.containsKey(MediaFormat.KEY_DURATION))
                	mVideoDuration = (int) (format.getLong(MediaFormat.KEY_DURATION) / 1000);

                decoder = MediaCodec.createDecoderByType(mime);
                
                decoder.configure(format, surface, null, 0);
                Log.d(TAG, "format: " + format);

                break;
            }
            if (decoder == null) {
                Log.w(TAG, "video track not found");
                return;
            }else{
            	
            	// seek to special microseconds
            	extractor.seekTo(offset_ms * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

    	    	decoder.start();
    	    	Log.d(TAG, "decoder prepared...");
            }
        } else 
        	Log.w(TAG, "Unable to read " + inputFile);
    }
	
    /**
     * Sets init_flag to -1 first so any later renderFrame returns at once, then stops and frees
     * decoder and extractor. An IllegalStateException from the decoder is ignored so the extractor
     * is still released. The surface is kept for the next file.
     */
    public synchronized void releaseCodec(){
    	
    	init_flag = -1;
    	
		try{
			if (decoder != null){
				decoder.stop();
				decoder.release();
				decoder = null;
			}
		}catch (IllegalStateException e){}
		
		try{
			if (extractor != null){
				extractor.release();
				extractor = null;
			}
		}catch (IllegalStateException e){}
		
		Log.d(TAG, "resourses released");
    }
    
    /**
     * Decodes until one output frame is released and returns its timestamp minus the reference
     * cur_ms, capped at 70 ms, so a caller can wait that long before calling again. Returns 0 when
     * there is no decoder, the codec is not prepared, output reaches end of stream, or ten output
     * timeouts occur.
     */
    public synchronized long renderFrame(){
    	
    	if (decoder == null)
    		return 0;
    	
    	// A replaced surface (1) is acknowledged here and decoding goes on as ready.
    	if (init_flag == 1){
    		init_flag = 0;
    	}else if (init_flag == -1){
    		// codec is not prepared for some reason
    		return 0;
    	}
    	
    	// decode loop
    	boolean sawOutputEOS = false;
    	
    	int decoder_error_count = 0;
    	
    	long sampleTime = 0;
    	
    	ByteBuffer[] codecInputBuffers  = decoder.getInputBuffers();
        
        // The first call after startPlayFile measures from the requested start offset and uses it
        // up; later calls measure from the previous output frame. Example: previous frame at 1000
        // ms and next at 1033 ms returns 33, while a jump to 1500 ms returns 70.
        if (offset_ms >= 0){
            	
        	cur_ms = offset_ms;
    		offset_ms = -1;
        		        	
        }else{
        	// continue play, so calculate offset according to current sample time
        	cur_ms = mBufferInfo.presentationTimeUs / 1000;
        }
    	
    	// The loop also ends if init_flag leaves 0, which setupOutputSurfaceTexture does by
    	// setting it to 1.
    	while (init_flag == 0 && !sawOutputEOS)
    	{
            if (!sawInputEOS){
            	
            	// process input
            	int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
    
                if (inputBufIndex >= 0) {
                	
                    ByteBuffer inputBuf = codecInputBuffers[inputBufIndex];
    
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    
                    // Once input EOS is queued no more input is fed; sampleTime then keeps the
                    // last value read in this call, or 0.
                    if (chunkSize < 0) {    
                    	
                        // End of stream -- send empty frame with EOS flag set.
                    	Log.d(TAG, "saw input EOS. Stopping playback");
                        sawInputEOS = true;
                        chunkSize = 0;
                        
                    } else {
                    	
                        sampleTime = extractor.getSampleTime();
                    }
                    
                    cur_presentation_ms = sampleTime / 1000;
                    
                    decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, sampleTime,
                    		sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    
                    // Advance only after queuing, so the next free input buffer gets the following
                    // sample.
                    if (!sawInputEOS)
                        extractor.advance();
                                        
                    Log.i(TAG, "size=" + chunkSize + ", pts=" + sampleTime);
                        
                } else {
                    Log.i(TAG, "input buffer not available");
                }
            }
            
            // process output
            mOutputBufIndex = decoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
			
            switch (mOutputBufIndex) {
			
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					Log.d(TAG, "output buffer changed");
					break;
					
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					Log.d(TAG, "output format changed to " + decoder.getOutputFormat());
					break;
					
				case MediaCodec.INFO_TRY_AGAIN_LATER:
		        	Log.d(TAG, "no output from decoder available");
		        	// Ten timeouts of up to 10 ms each within one call end the call with 0.
		        	if (mOutputBufIndex < 0){
		        		Log.d(TAG, "mOutputBufIndex < 0");
		        		decoder_error_count++;
		        		if (decoder_error_count >= 10)
		        			return 0;
		        	}
		        	
		        	continue;
		        	
				default:
					if (mOutputBufIndex >= 0 ) {
						
						decoder.releaseOutputBuffer(mOutputBufIndex, mRender);
						
			        	long time_diff = mBufferInfo.presentationTimeUs / 1000 - cur_ms;
						
			        	if (time_diff > 70) time_diff = 70;
			        	
						return time_diff;
						
					}else{
						Log.d(TAG, "mOutputBufIndex < 0");
						return 0;
					}
            }
        
            // On output end of stream this returns 0; sawInputEOS stays true, so no input is fed
            // again until startPlayFile.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                sawOutputEOS = true;
                
                Log.d(TAG, "deocode end --- end of stream");
                
                return 0;
            }
        } 
    		
    	return 0;
    	
    }
    
    /**
     * Order matters: the old codec is released, state set to ready and fields reset before
     * prepareDecode, so the first renderFrame uses offset_ms as its reference. IOException and
     * NullPointerException from preparing are only printed, and renderFrame returns 0 while
     * decoder is null.
     */
    public synchronized void startPlayFile(File inputFile, long offset_ms, boolean renderToSurface){
    	
    	releaseCodec();
    	
    	init_flag = 0;
    	
    	mVideoFile = inputFile;   
		
    	this.offset_ms = offset_ms;
		
		mRender = renderToSurface;
		
		cur_presentation_ms = -1;
		
		sawInputEOS = false;
    	
        try {
			prepareDecode(offset_ms);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (NullPointerException e){
			e.printStackTrace();
		}
        
    }
    
    /**
     * True once setupOutputSurfaceTexture has made a Surface, which prepareDecode hands to the
     * decoder.
     */
    public boolean SurfaceReady(){
    	return surface != null;
    }
    
    /**
     * Ignores a repeat of the same texture. Otherwise wraps the new texture in a Surface, switches
     * a prepared decoder to it under the object lock on API 23 (M) and above, releases the old
     * Surface only after that switch, and sets init_flag to 1 when a codec is prepared.
     */
    public void setupOutputSurfaceTexture(SurfaceTexture texture){
    	
    	if (texture != mSurfaceTexture){
    		
    		Surface oldSurface = surface;
    		
    		mSurfaceTexture = texture;

    		surface = new Surface(mSurfaceTexture);
    		
    		synchronized (this){
    			if (decoder != null && init_flag != -1
    					&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
    				try{
    					decoder.setOutputSurface(surface);
    				}catch (RuntimeException e){
    					Log.w(TAG, "unable to change output surface", e);
    				}
    			}
    		}
    		
    		if (oldSurface != null){
    			oldSurface.release();
    		}
    		if (init_flag != -1)
    			init_flag = 1;
    		
    	}
    }
    
    // remember last decoded buffer index
    private int mOutputBufIndex = -1;
    
    // end-of-stream input already queued for the current file
    private boolean sawInputEOS = false;
    
}
