/*
 * The caller sets saveFile before calling process, which runs walk on a worker thread and, however
 * walk ends, releases the clip, the tracks and the AudioTrack before raising done. walk lays out
 * the clip start times, then loops. Each pass handles a pending seek, draws one frame through
 * drawFrame, mixes that frame's PCM in mixAudio, and then either feeds the encoder or plays the
 * sound and sleeps out the frame. drawFrame opens clips through openClip and puts filters on the
 * chain through ClipEffect. The volatile fields carry requests and progress between the caller and
 * the worker; clip, asset, filter and audio state is used only on the worker.
 */
package com.cyvetec.mediasdk.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.cyvetec.mediasdk.camera.MediaCodecEngine;
import com.cyvetec.mediasdk.encoder.video.TextureMovieEncoder;
import com.cyvetec.mediasdk.filter.advanced.MagicBeautyFilter;
import com.cyvetec.mediasdk.filter.advanced.transition.GPUImageLumaWipeFilter;
import com.cyvetec.mediasdk.filter.advanced.transition.MagicFadetoblackFilter;
import com.cyvetec.mediasdk.filter.advanced.transition.MagicFlyeye1Filter;
import com.cyvetec.mediasdk.filter.advanced.transition.MagicFlyeye3Filter;
import com.cyvetec.mediasdk.filter.advanced.transition.MagicOverlayFilter;
import com.cyvetec.mediasdk.filter.advanced.transition.MagicTransitionFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageBrightnessFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageContrastFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageExposureFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageHueFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageSaturationFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageSharpenFilter;
import com.cyvetec.mediasdk.model.ProcessTask;
import com.cyvetec.mediasdk.model.VideoBeautifyTheme;
import com.cyvetec.mediasdk.psd.PsdAudio;
import com.cyvetec.mediasdk.psd.PsdClips;
import com.cyvetec.mediasdk.psd.PsdImage;
import com.cyvetec.mediasdk.psd.PsdMedia;
import com.cyvetec.mediasdk.psd.PsdText;
import com.cyvetec.mediasdk.psd.PsdVideo;
import com.cyvetec.mediasdk.psd.PsdView;
import com.cyvetec.mediasdk.template.Asset;
import com.cyvetec.mediasdk.template.AssetMgr;
import com.cyvetec.mediasdk.template.AssetType;
import com.cyvetec.mediasdk.template.AudioAsset;
import com.cyvetec.mediasdk.template.FilterEffect;
import com.cyvetec.mediasdk.template.ImageAsset;
import com.cyvetec.mediasdk.template.VideoAsset;
import com.cyvetec.mediasdk.util.ContextHolder;
import com.cyvetec.mediasdk.util.ProjectUtils;
import com.cyvetec.mediasdk.util.VideoBeautifyUtil;
import com.cyvetec.mediasdk.widget.MagicMediaCodecView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays (preview) or exports (saveFile) a ProcessTask on its own thread. It walks the timeline
 * frame by frame: each clip through its asset into the MagicMediaCodecView (video frames decoded
 * into the view's texture, pictures drawn as bitmaps with the text and view overlays of the
 * moment), with the clip's filter and the transition into it on the view's filter chain, and the
 * audio of the clip and of the tracks mixed to 44.1 kHz stereo. The caller polls isDone and
 * getProgress (0..1000) and sends seek, pause, audio and stop requests.
 */
public class VideoProcessor {
    private static final String TAG = "VideoProcessor";
    // the assets' PCM: 44.1 kHz, stereo, 16 bit
    private static final int RATE = 44100;
    /**
     * A transition runs over the first 1000 ms of a clip; its progress is inClip / 1000, so 250 ms
     * in gives 0.25.
     */
    private static final long TRANSITION_MS = 1000;
    /**
     * Frame length used when a source reports none that is positive, and the step taken while the
     * GL surface is not ready.
     */
    private static final long FRAME_MS = 40;
    private static final int OVERLAY_WIDTH = 640;
    private static final int OVERLAY_HEIGHT = 360;

    private final ProcessTask task;
    private final Context context;
    private Thread worker;
    private boolean preview = true;
    private boolean saveFile = false;

    /**
     * Set only in the worker's finally block, after release, so true means the thread has ended
     * and closed its decoders and AudioTrack.
     */
    private volatile boolean done = false;
    private volatile boolean stop = false;
    private volatile boolean paused = false;
    private volatile boolean audioOn = true;
    /**
     * -1 means no pending seek; walk takes the value, clamps it to total - 1 and resets it to -1.
     */
    private volatile long seekPos = -1;
    /**
     * Per mille of the timeline reached, pos * 1000 / total, e.g. 2500 of 5000 ms gives 500; it
     * becomes 1000 only when the walk ends without a stop.
     */
    private volatile int progress = 0;
    private Uri processedUri = null;

    private MagicMediaCodecView view;
    private MediaCodecEngine engine;
    /**
     * starts[i] is the timeline ms where clip i begins and starts[n] is the total, e.g. clip
     * lengths 3000 and 2000 give {0, 3000, 5000}.
     */
    private long[] starts;
    private long total = 0;
    private VideoBeautifyTheme theme = null;

    /**
     * -1 when no clip is open; drawFrame reopens a clip whenever this is -1 or pos leaves
     * starts[i]..starts[i+1].
     */
    private int clipIndex = -1;
    private Asset asset = null;
    /**
     * Survives closeClip so that the next clip's transition can start from the last image shown;
     * opening a video clip clears it.
     */
    private Bitmap lastPicture = null;
    private GPUImageFilter clipFilter = null;
    private MagicTransitionFilter transition = null;
    private MagicOverlayFilter videoOverlay = null;
    private Bitmap clearFrame = null;
    private final ClipEffect effect = new ClipEffect();
    /**
     * Open track decoders keyed by their PsdAudio object; PsdAudio keeps Object's equality, so the
     * keys match by identity.
     */
    private final Map<PsdAudio, AudioAsset> audioAssets = new HashMap<>();
    private AudioTrack audioTrack = null;

    public VideoProcessor(ProcessTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setSaveFile(boolean saveFile) {
        this.saveFile = saveFile;
    }

    public void process() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // A RuntimeException from walk ends the run: it is logged and, on export, the
                // engine is told to stop encoding.
                try {
                    walk();
                } catch (RuntimeException e) {
                    Log.e(TAG, "process failed", e);
                    if (saveFile && engine != null) {
                        engine.stopEncode();
                    }
                } finally {
                    release();
                    done = true;
                }
            }
        }, TAG);
        worker.start();
    }

    public boolean isDone() {
        return done;
    }

    /** true stops the work, also while it waits for the view to take a picture. */
    public void setSynthesis(boolean stop) {
        // The loop sees stop at its next check and ends without setting progress to 1000 or, on
        // export, processedUri.
        this.stop = stop;
        if (stop && worker != null) {
            worker.interrupt();
        }
    }

    /**
     * Taken at the worker's next frame; a negative value is never acted on, and values past the
     * end are clamped to the last ms.
     */
    public void doSeekPos(long ms) {
        seekPos = ms;
    }

    public void setAudioState(boolean on) {
        audioOn = on;
    }

    /**
     * While paused the worker draws nothing, leaves pos where it is and sends no audio, except for
     * one frame drawn after a seek.
     */
    public void pauseVideo(boolean pause) {
        paused = pause;
    }

    public int getProgress() {
        return progress;
    }

    public Uri getProcessedUri() {
        return processedUri;
    }

    private void walk() {
        view = ContextHolder.getInstance().getSurfaceView();
        engine = ContextHolder.getInstance().getCodecEngine();
        List<PsdMedia> media = task.getMedia();
        starts = new long[media.size() + 1];
        for (int i = 0; i < media.size(); i++) {
            PsdMedia m = media.get(i);
            // Each clip's length comes from PsdClips, given 1 for a video and 3 otherwise; the
            // running sum fills starts.
            starts[i + 1] = starts[i] + new PsdClips(m, m instanceof PsdVideo ? 1 : 3).len;
        }
        // With no clips total is 0, so the frame loop never runs and progress is never divided by
        // zero.
        total = starts[media.size()];
        if (task.getThemeId() != null) {
            // The loop does not break, so when several entries share the id the last one wins;
            // before ProjectUtils.init the path is null and the list is empty.
            for (VideoBeautifyTheme t : VideoBeautifyUtil.getInstance().parse("theme", ProjectUtils.getThemePath())) {
                if (t.getId().equals(task.getThemeId())) {
                    theme = t;
                }
            }
        }
        if (saveFile) {
            // The encoder takes sound once it has opened the file (on the GL thread): wait for it.
            File out = new File(ContextHolder.getInstance().getExportPath());
            out.delete();
            engine.startEncode();
            // Waits at most 2 s for the encoder to create the file, then goes on either way.
            for (long end = System.currentTimeMillis() + 2000; !out.exists() && System.currentTimeMillis() < end; ) {
                SystemClock.sleep(10);
            }
        } else {
            // At least 44100 bytes, a quarter second of 16-bit stereo at 176400 bytes a second.
            int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, RATE), AudioTrack.MODE_STREAM);
            audioTrack.play();
        }

        long pos = 0;
        while (!stop && pos < total) {
            long frameStart = SystemClock.uptimeMillis();
            boolean seeked = false;
            if (seekPos >= 0) {
                // Clamping keeps the seek inside a clip, e.g. 9999 with a total of 5000 gives
                // 4999; closing the clip and tracks makes drawFrame and mixAudio reopen them
                // there.
                pos = Math.min(seekPos, total - 1);
                seekPos = -1;
                seeked = true;
                closeClip();
                closeAudios();
            }
            if (paused && !seeked) {
                SystemClock.sleep(10);
                continue;
            }
            long frameMs = drawFrame(pos);
            progress = (int) (pos * 1000 / total);
            if (paused) {
                continue;
            }
            // Mixed even when audio is off, which keeps track decoders opening and closing with
            // the timeline; the bytes are then just not written.
            byte[] pcm = mixAudio(pos, frameMs);
            if (saveFile) {
                // the frame's sound first, so the file is started with its audio track
                ContextHolder.getInstance().getTextureEncoder().addAudioData(pcm, pcm.length);
                // nanoseconds; 0 would only request a render
                view.encodeFrame(pos * 1000000L + 1, asset instanceof VideoAsset ? 0 : 1);
            } else {
                if (audioOn) {
                    audioTrack.write(pcm, 0, pcm.length);
                }
                // Sleeps what is left of the frame, e.g. a 40 ms frame that took 15 ms to draw and
                // mix waits 25 ms; export never sleeps.
                long wait = frameMs - (SystemClock.uptimeMillis() - frameStart);
                if (wait > 0) {
                    SystemClock.sleep(wait);
                }
            }
            pos += frameMs;
        }
        if (!stop) {
            progress = 1000;
        }
        if (saveFile) {
            // After stopEncode, isRecording is polled for at most 5 s before the Uri is published.
            engine.stopEncode();
            TextureMovieEncoder encoder = ContextHolder.getInstance().getTextureEncoder();
            // the file is whole once the encoder has stopped
            for (long end = System.currentTimeMillis() + 5000; encoder.isRecording() && System.currentTimeMillis() < end; ) {
                SystemClock.sleep(10);
            }
            if (!stop) {
                processedUri = Uri.fromFile(new File(ContextHolder.getInstance().getExportPath()));
            }
        }
    }

    /** Shows the timeline at pos; returns how long (ms) that frame lasts. */
    private long drawFrame(long pos) {
        int i = clipIndex;
        // Stays with the open clip while pos lies inside it; otherwise scans from clip 0, stepping
        // over zero-length clips, and ends because pos stays below total.
        if (i < 0 || pos < starts[i] || pos >= starts[i + 1]) {
            i = 0;
            while (pos >= starts[i + 1]) {
                i++;
            }
            openClip(i, pos - starts[i]);
        }
        long inClip = pos - starts[i];
        if (transition != null) {
            // At 1000 ms into the clip the transition leaves the chain; before that its progress
            // rises linearly, e.g. 400 ms gives 0.4.
            if (inClip >= TRANSITION_MS) {
                effect.remove(transition);
                transition = null;
            } else {
                transition.setProgress((float) inClip / TRANSITION_MS);
            }
        }
        // nothing to draw into until the view's GL surface is up
        if (!engine.SurfaceReady()) {
            return FRAME_MS;
        }
        long frameMs;
        if (asset instanceof VideoAsset) {
            float speed = ((PsdVideo) task.getMedia().get(i)).getSpeed();
            // A frame's timeline length is its source length divided by the clip speed, e.g. a 40
            // ms frame at speed 2 takes 20 ms.
            frameMs = (long) (((VideoAsset) asset).getNextFrame() / speed);
            showVideoOverlays(pos, i);
        } else {
            ImageAsset image = (ImageAsset) asset;
            lastPicture = image.getImage();
            frameMs = image.drawABitmap(withOverlays(lastPicture, pos, i));
        }
        return frameMs > 0 ? frameMs : FRAME_MS;
    }

    private void openClip(int i, long inClip) {
        closeClip();
        clipIndex = i;
        PsdMedia m = task.getMedia().get(i);
        Uri uri = Uri.fromFile(new File(m.file));
        // the clip's own filter and transition, else the theme's
        int filterID = m.filterID >= 0 || theme == null ? m.filterID : theme.getFilterID();
        int transferID = m.transferID >= 0 || theme == null ? m.transferID : theme.getTransferID();
        clipFilter = createFilter(filterID);
        effect.add(clipFilter, false);
        // Only clips after the first get a transition, and only when opened within their first
        // 1000 ms, so seeking into the middle of a clip shows none.
        if (i > 0 && inClip < TRANSITION_MS) {
            transition = createTransition(transferID);
            if (transition != null) {
                Bitmap from = lastPicture != null ? lastPicture : engine.getTransitionBitmap();
                transition.setFromBitmap(from);
                effect.add(transition, true);
            }
        }
        if (m instanceof PsdVideo) {
            PsdVideo video = (PsdVideo) m;
            VideoAsset videoAsset = (VideoAsset) AssetMgr.buildAsset(AssetType.VIDEO, uri);
            videoAsset.applyViewParam(video.getViewParam());
            // Decoding starts at the clip's start in the file plus inClip scaled by speed, e.g.
            // start 1000, inClip 500 and speed 2 give 2000.
            videoAsset.startDecode(video.start + (long) (inClip * video.getSpeed()));
            asset = videoAsset;
            lastPicture = null;
        } else {
            ImageAsset imageAsset = (ImageAsset) AssetMgr.buildAsset(AssetType.IMAGE, uri);
            imageAsset.applyViewParam(((PsdImage) m).getViewParam());
            asset = imageAsset;
        }
    }

    private void closeClip() {
        if (asset instanceof VideoAsset) {
            ((VideoAsset) asset).closeDecode();
        }
        asset = null;
        clipIndex = -1;
        effect.remove(clipFilter);
        clipFilter = null;
        effect.remove(transition);
        transition = null;
        effect.remove(videoOverlay);
        videoOverlay = null;
    }

    /** The picture with the texts and views shown at pos drawn over it, or the picture itself. */
    private Bitmap withOverlays(Bitmap picture, long pos, int i) {
        if (picture == null) {
            return null;
        }
        // Copy on write: picture itself is never drawn on, overlay copies it at the first overlay
        // that applies, and getting the same object back tells the caller nothing was visible.
        Bitmap frame = picture;
        PsdText clipText = task.getMedia().get(i).psdText;
        if (clipText != null) {
            // The clip's own text runs on clip time, pos - starts[i]; the task's texts and views
            // below run on timeline time.
            frame = overlay(frame, picture, clipText.text, pos - starts[i], clipText.offset, clipText.duration);
        }
        for (PsdText text : task.getPSDText()) {
            frame = overlay(frame, picture, text.text, pos, text.offset, text.duration);
        }
        for (PsdView psdView : task.getPSDView()) {
            // Checked here as well, so getWidgetBitmap is asked only while the view is visible, at
            // its own time pos - offset.
            if (pos >= psdView.offset && pos < psdView.offset + psdView.duration) {
                frame = overlay(frame, picture, psdView.view.getWidgetBitmap(pos - psdView.offset),
                        pos, psdView.offset, psdView.duration);
            }
        }
        return frame;
    }

    /** A video clip's texts and views go over its frames through the chain's overlay pass. */
    private void showVideoOverlays(long pos, int i) {
        // Created once; it stays transparent because withOverlays draws only on copies of it.
        if (clearFrame == null) {
            clearFrame = Bitmap.createBitmap(OVERLAY_WIDTH, OVERLAY_HEIGHT, Bitmap.Config.ARGB_8888);
        }
        Bitmap over = withOverlays(clearFrame, pos, i);
        // No overlay is visible at this pos, so the pass is dropped and frames go through
        // untouched.
        if (over == clearFrame) {
            effect.remove(videoOverlay);
            videoOverlay = null;
            return;
        }
        if (videoOverlay == null) {
            videoOverlay = new MagicOverlayFilter();
            effect.add(videoOverlay, true);
        }
        videoOverlay.setFromBitmap(over);
    }

    private Bitmap overlay(Bitmap frame, Bitmap picture, Bitmap over, long pos, long offset, long duration) {
        // Visible for offset <= pos < offset + duration, so a duration of 0 never shows and a null
        // bitmap is skipped.
        if (over == null || pos < offset || pos >= offset + duration) {
            return frame;
        }
        if (frame == picture) {
            frame = picture.copy(Bitmap.Config.ARGB_8888, true);
        }
        new Canvas(frame).drawBitmap(over, null, new Rect(0, 0, frame.getWidth(), frame.getHeight()), null);
        return frame;
    }

    /** The PCM of one frame: the video clip's own audio and every track playing at pos. */
    private byte[] mixAudio(long pos, long frameMs) {
        // RATE * frameMs / 1000 stereo frames of 4 bytes each, e.g. 40 ms gives 1764 frames, 7056
        // bytes and 3528 samples in mix.
        byte[] pcm = new byte[(int) (RATE * frameMs / 1000) * 4];
        int[] mix = new int[pcm.length / 2];
        if (asset instanceof VideoAsset) {
            PsdVideo video = (PsdVideo) task.getMedia().get(clipIndex);
            // a clip played faster or slower keeps no sound of its own
            if (video.getSpeed() == 1.0f) {
                ((VideoAsset) asset).mixAudio(pcm, pos, video.getVolume());
                for (int k = 0; k < mix.length; k++) {
                    // Little-endian to signed: the low byte is masked and the high byte shifted
                    // with its sign, e.g. bytes 0x00 and 0xFF give -256.
                    mix[k] = (short) ((pcm[2 * k] & 0xFF) | (pcm[2 * k + 1] << 8));
                }
            }
        }
        for (PsdAudio audio : task.getPSDAudio()) {
            AudioAsset audioAsset = audioAssets.get(audio);
            // A track sounds for start <= pos < stop; its decoder is built on the first such frame
            // and closed and dropped on the first frame outside, so coming back in rebuilds it.
            if (pos >= audio.start && pos < audio.stop) {
                if (audioAsset == null) {
                    audioAsset = (AudioAsset) AssetMgr.buildAsset(AssetType.AUDIO, Uri.fromFile(new File(audio.url)));
                    audioAssets.put(audio, audioAsset);
                }
                // Source position is begin plus the time since start times speed, e.g. begin 2000,
                // start 5000, pos 6000 and speed 1 give 3000.
                audioAsset.mixAudio(mix, audio.begin + (pos - audio.start) * audio.speed, audio.volume);
            } else if (audioAsset != null) {
                audioAsset.closeDecode();
                audioAssets.remove(audio);
            }
        }
        for (int k = 0; k < mix.length; k++) {
            // Clamped before narrowing, so loud sums saturate, e.g. 30000 + 10000 gives 32767
            // instead of wrapping negative.
            int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[k]));
            pcm[2 * k] = (byte) v;
            pcm[2 * k + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private void closeAudios() {
        for (AudioAsset audioAsset : audioAssets.values()) {
            audioAsset.closeDecode();
        }
        audioAssets.clear();
    }

    private void release() {
        closeClip();
        closeAudios();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    /** The filters of the filter list (render/filter.txt), by id. */
    private static GPUImageFilter createFilter(int id) {
        // Ids outside 0..6, the -1 default among them, give null, and ClipEffect then adds
        // nothing.
        switch (id) {
            case 0: {
                MagicBeautyFilter beauty = new MagicBeautyFilter();
                beauty.setBeautyLevel(3);
                return beauty;
            }
            case 1:
                return new GPUImageBrightnessFilter(0.1f);
            case 2:
                return new GPUImageContrastFilter(0.3f);
            case 3:
                return new GPUImageExposureFilter(0.3f);
            case 4:
                return new GPUImageHueFilter(0.1f);
            case 5:
                return new GPUImageSaturationFilter(0.5f);
            case 6:
                return new GPUImageSharpenFilter(0.5f);
            default:
                return null;
        }
    }

    /** The transitions of the transition list (render/transition.txt), by id. */
    private MagicTransitionFilter createTransition(int id) {
        switch (id) {
            case 0:
                return new MagicFadetoblackFilter();
            case 1:
                return new MagicFlyeye1Filter();
            case 2:
                return new MagicFlyeye3Filter();
            case 3:
                // the wipe's shape is the luma picture that ships with the filters' textures
                GPUImageLumaWipeFilter wipe = new GPUImageLumaWipeFilter();
                try (InputStream in = context.getAssets().open("filter/luma-wipe.png")) {
                    wipe.setTransitionBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    Log.e(TAG, "no luma picture", e);
                }
                return wipe;
            default:
                return null;
        }
    }

    /** Puts the clip's filter and transition on the chain the frames go through. */
    private class ClipEffect extends FilterEffect {
        /**
         * Null is ignored, so callers need not check; FilterEffect gets the last flag and whether
         * this is a preview run.
         */
        void add(GPUImageFilter filter, boolean last) {
            if (filter != null) {
                addEffect(filter, last, !saveFile);
            }
        }

        void remove(GPUImageFilter filter) {
            if (filter != null) {
                removeEffect(filter, !saveFile);
            }
        }
    }
}
