/*
 * Turns an audio file into raw 16-bit PCM and cuts ranges of it out as WAV files. load feeds a
 * MediaExtractor into a MediaCodec decoder and writes every decoded byte to a temporary file. From
 * those same bytes it builds the waveform as RMS values, and it keeps sampleRate, channels,
 * pcmFile and waveList for cutAudio. cutAudio returns null unless a load has succeeded. Both calls
 * do their work on the calling thread and report progress and the resulting length through the
 * listener.
 */
package com.fennomex.tools.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.AudioRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an audio file to 16-bit PCM (kept in a temporary file), gives its waveform and writes a
 * part of it, chosen as fractions of its length, to a WAV file.
 */
public class AudioCutter {

    public interface AudioCutterListener {
        /**
         * Share of the decoding or cutting done, 0 to 1.
         */
        void onProgress(double progress);

        /**
         * Seconds of audio decoded or cut.
         */
        void onFinish(double seconds);
    }

    /**
     * Samples of one channel that make one value of the waveform.
     */
    private static final int WAVE_FRAME_SAMPLES = 1024;

    /**
     * Optional; every callback is skipped when it is null.
     */
    private AudioCutterListener listener = null;
    /**
     * Temporary PCM from the last load. The next load deletes it first.
     */
    private File pcmFile = null;
    /**
     * Taken from the track format, then replaced by the decoder's output format if the decoder
     * reports one.
     */
    private int sampleRate;
    private int channels;
    /**
     * Non-null only after a successful load; cutAudio uses it as the sign that pcmFile holds
     * complete data.
     */
    private double[] waveList = null;

    public void setListener(AudioCutterListener listener) {
        this.listener = listener;
    }

    /**
     * Decodes the file's first audio track.
     *
     * @return the waveform, or null when the file has no audio that can be decoded
     */
    public double[] load(String path) {
        // Cleared first so that a failed load leaves cutAudio refusing to cut, rather than cutting
        // a deleted file.
        waveList = null;
        if (pcmFile != null) {
            pcmFile.delete();
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        RandomAccessFile out = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat track = extractor.getTrackFormat(i);
                // The first track whose MIME type starts with "audio/" is chosen, and any tracks
                // after it are ignored.
                if (track.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = track;
                    break;
                }
            }
            if (format == null) {
                return null;
            }
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Duration is optional; without it, no progress is reported while decoding.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            pcmFile = File.createTempFile("cutter", ".pcm");
            out = new RandomAccessFile(pcmFile, "rw");

            List<Double> wave = new ArrayList<Double>();
            double sum = 0;
            int count = 0;
            byte[] chunk = new byte[0];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    // 5000 µs timeouts keep the loop switching between feeding input and draining
                    // output, instead of blocking on either side.
                    int inIndex = codec.dequeueInputBuffer(5000);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                        // A negative size means there are no more samples. An empty buffer flagged
                        // END_OF_STREAM tells the decoder to flush.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            if (listener != null && durationUs > 0) {
                                // Progress comes from the sample's timestamp; for example, 3 s
                                // into a 12 s file gives 0.25.
                                listener.onProgress(Math.min(1.0, (double) extractor.getSampleTime() / durationUs));
                            }
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 5000);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // A change of output format updates the values used for waveform frames and
                    // for durations.
                    sampleRate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    // Codec config buffers carry setup data rather than audio, so they are neither
                    // written nor measured.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        // chunk grows only when a larger buffer arrives and is reused otherwise.
                        if (chunk.length < info.size) {
                            chunk = new byte[info.size];
                        }
                        buffer.get(chunk, 0, info.size);
                        out.write(chunk, 0, info.size);
                        // Output is read as 16-bit little-endian PCM, and each sample is scaled to
                        // -1..1.
                        ByteBuffer samples = ByteBuffer.wrap(chunk, 0, info.size).order(ByteOrder.LITTLE_ENDIAN);
                        while (samples.remaining() >= 2) {
                            double sample = samples.getShort() / 32768.0;
                            sum += sample * sample;
                            // count runs over the interleaved samples of every channel. For
                            // example, stereo gives one value per 2048 samples, or 1024 frames,
                            // which is about 43 values per second at 44100 Hz.
                            if (++count == WAVE_FRAME_SAMPLES * channels) {
                                wave.add(Math.sqrt(sum / count));
                                sum = 0;
                                count = 0;
                            }
                        }
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    // END_OF_STREAM may come on a buffer with or without data; any data has been
                    // handled above before the loop ends.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            // A partial frame left at the end still gets a value of its own.
            if (count > 0) {
                wave.add(Math.sqrt(sum / count));
            }
            waveList = new double[wave.size()];
            for (int i = 0; i < waveList.length; i++) {
                waveList[i] = wave.get(i);
            }
            if (listener != null) {
                // Seconds are bytes divided by 2 × channels × sampleRate; for example, 1,764,000
                // bytes at 44100 Hz stereo gives 10 s.
                listener.onFinish((double) out.length() / (2 * channels * sampleRate));
            }
            return waveList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (codec != null) {
                    codec.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The extractor is released outside the inner try, so an error while closing the file
            // or the codec doesn't skip it.
            extractor.release();
        }
    }

    /**
     * RMS of every 1024 samples of the loaded file, 0 to 1; null before a successful load.
     */
    public double[] getWaveList() {
        return waveList;
    }

    /**
     * Writes the part of the loaded file from start to end (fractions of its length) as a WAV file
     * in the cache folder, named after name and the range.
     *
     * @return the path of the WAV file, or null when nothing is loaded or the write fails
     */
    public String cutAudio(float start, float end, String name) {
        if (waveList == null) {
            return null;
        }
        // Both ends are clamped to 0..1 and end is kept at or after start; for example, start 0.3
        // with end 0.1 gives an empty range.
        start = Math.max(0, Math.min(1, start));
        end = Math.max(start, Math.min(1, end));
        int frameSize = 2 * channels;
        long frames = pcmFile.length() / frameSize;
        // Rounding down to whole frames keeps the cut aligned on frame boundaries. For example,
        // 441000 stereo frames (4 bytes each) with start 0.25 give frame 110250, which is byte
        // 441000.
        long from = (long) (frames * (double) start) * frameSize;
        long to = (long) (frames * (double) end) * frameSize;

        int dot = name.lastIndexOf('.');
        // The extension is dropped unless the only dot is the first character. For example,
        // "song.mp3" with 0.25 and 0.5 gives "song-250-500.wav".
        String baseName = dot > 0 ? name.substring(0, dot) : name;
        File cutFile = new File(StorageManager.getInstance().getCachePath(),
                baseName + "-" + (int) (start * 1000) + "-" + (int) (end * 1000) + ".wav");
        RandomAccessFile in = null;
        RandomAccessFile out = null;
        try {
            in = new RandomAccessFile(pcmFile, "r");
            out = new RandomAccessFile(cutFile, "rw");
            // Truncated because an earlier cut of the same name and range may have left a file
            // here.
            out.setLength(0);
            // Header built from the data length (to - from), the sample rate, the channel count
            // and 16 bits per sample.
            out.write(AudioRecorder.wavHeader(to - from, sampleRate, channels, 16));
            in.seek(from);
            byte[] buffer = new byte[64 * 1024];
            // The copy runs in 64 KB blocks, each limited to what is left; an early end of the PCM
            // file stops it.
            for (long done = 0; done < to - from; ) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, to - from - done));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                done += read;
                if (listener != null) {
                    // When to equals from, the loop never runs, so this division isn't reached and
                    // onFinish reports 0 seconds.
                    listener.onProgress((double) done / (to - from));
                }
            }
            if (listener != null) {
                // Length of the cut in seconds, with the same formula as load.
                listener.onFinish((double) (to - from) / (frameSize * sampleRate));
            }
            return cutFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
