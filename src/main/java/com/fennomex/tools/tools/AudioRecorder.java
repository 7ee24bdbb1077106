package com.fennomex.tools.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Records PCM from the microphone with AudioRecord into a WAV file and reports the volume of every
 * buffer read. start() blocks until stop() is called from another thread.
 */
public class AudioRecorder {

    /**
     * Only start() leaves READY, and nothing returns to READY, so a recorder records at most once.
     * ERROR stays ERROR.
     */
    public enum RecordState {READY, RECORDING, STOPPED, ERROR}

    public interface RecorderListener {
        /**
         * Volume of the last buffer in dB (0 for silence, about 90 for a full-scale 16-bit signal).
         */
        void onVolumeChanged(double volume);
    }

    private static final int WAV_HEADER_SIZE = 44;

    /**
     * true writes a WAV header in front of the PCM data, false leaves the raw PCM.
     */
    private boolean wavFormat;
    private int sampleRate;
    private int channels;
    private int bitsPerSample;
    private int bufferSize;
    private AudioRecord audioRecord = null;
    /**
     * volatile because stop() writes the state from another thread while the loop in start() reads
     * it on every pass.
     */
    private volatile RecordState state;
    private Thread recordThread = null;
    private String outputPath = null;
    private boolean saveEnabled;
    private RecorderListener listener = null;
    private List<Double> volumes = new ArrayList<Double>();

    /**
     * @param wavFormat     write a WAV header
     * @param audioSource   MediaRecorder.AudioSource (1 = microphone)
     * @param sampleRate    e.g. 44100
     * @param channelConfig AudioFormat channel config (2 = mono)
     * @param audioFormat   AudioFormat encoding (2 = 16-bit PCM)
     */
    public AudioRecorder(boolean wavFormat, int audioSource, int sampleRate, int channelConfig, int audioFormat) {
        this.wavFormat = wavFormat;
        this.sampleRate = sampleRate;
        // Anything but a stereo config counts as one channel.
        this.channels = (channelConfig == AudioFormat.CHANNEL_IN_STEREO || channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO) ? 2 : 1;
        // Every encoding other than 8-bit is treated as 16-bit, both by volumeOf and by the WAV
        // header.
        this.bitsPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        // getMinBufferSize returns a negative error code for unsupported parameters. The
        // AudioRecord constructor then throws, which leaves the state at ERROR.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        try {
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
            state = audioRecord.getState() == AudioRecord.STATE_INITIALIZED ? RecordState.READY : RecordState.ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            state = RecordState.ERROR;
        }
    }

    public RecordState getState() {
        return state;
    }

    public void setRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    /**
     * With saving off, the recorder only measures the volume.
     */
    public void setSaveEnabled(boolean enabled) {
        saveEnabled = enabled;
    }

    /**
     * Records until stop(); returns at once unless the recorder is ready.
     */
    public void start() {
        // The check and the switch to RECORDING are atomic with stop(). A stop() that comes first
        // leaves STOPPED, and start returns without recording. recordThread lets stop() wait for
        // this thread.
        synchronized (this) {
            if (state != RecordState.READY) {
                return;
            }
            state = RecordState.RECORDING;
            recordThread = Thread.currentThread();
        }
        RandomAccessFile file = null;
        try {
            if (saveEnabled && outputPath != null) {
                file = new RandomAccessFile(outputPath, "rw");
                // Truncates what an older, longer file at the same path left behind.
                file.setLength(0);
                if (wavFormat) {
                    // Zeros hold the header's place; the real header needs the data size, which is
                    // known only after the loop.
                    file.write(new byte[WAV_HEADER_SIZE]);
                }
            }
            byte[] buffer = new byte[bufferSize];
            audioRecord.startRecording();
            while (state == RecordState.RECORDING) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Reads of 0 bytes and negative error codes are skipped while the state stays
                // RECORDING.
                if (read <= 0) {
                    continue;
                }
                if (file != null) {
                    file.write(buffer, 0, read);
                }
                double volume = volumeOf(buffer, read, bitsPerSample);
                // One entry per buffer read, for the whole recording.
                volumes.add(volume);
                if (listener != null) {
                    listener.onVolumeChanged(volume);
                }
            }
            audioRecord.stop();
            if (file != null && wavFormat) {
                file.seek(0);
                // The data size is everything after the header. For example, 10 s of 44100 Hz mono
                // 16-bit audio gives 882000 bytes.
                file.write(wavHeader(file.length() - WAV_HEADER_SIZE, sampleRate, channels, bitsPerSample));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // stop() never changes ERROR, so the failure stays visible through getState().
            state = RecordState.ERROR;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ends the recording and waits until the file is complete.
     *
     * @return the volume of every buffer read, in dB
     */
    public List<Double> stop() {
        Thread thread;
        synchronized (this) {
            // Stopping a recorder that is still READY blocks any later start().
            if (state == RecordState.READY || state == RecordState.RECORDING) {
                state = RecordState.STOPPED;
            }
            thread = recordThread;
        }
        // Joining waits until start() has written the header and closed the file. It is skipped on
        // the recording thread itself, because a thread joining itself would wait forever. With no
        // start() yet, stop() returns at once.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The same list that start() fills, returned as it stands.
        return volumes;
    }

    public void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Root mean square of the samples in dB; silence gives 0.
     */
    static double volumeOf(byte[] data, int length, int bitsPerSample) {
        double sum = 0;
        int count = 0;
        if (bitsPerSample == 8) {
            for (int i = 0; i < length; i++, count++) {
                // 8-bit PCM is unsigned, with 128 as silence. Shifting by 8 puts it on the 16-bit
                // scale, so both formats give the same dB; byte 255 gives 32512.
                int sample = ((data[i] & 0xff) - 128) << 8;
                sum += (double) sample * sample;
            }
        } else {
            for (int i = 0; i + 1 < length; i += 2, count++) {
                // Little-endian: the low byte is masked and the high byte keeps its sign. An odd
                // trailing byte is ignored.
                int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                sum += (double) sample * sample;
            }
        }
        // A mean square below 1 would give a negative dB value, so it is clamped to 0. Full scale
        // gives 10·log10(32767²), about 90.3 dB.
        if (count == 0 || sum / count < 1) {
            return 0;
        }
        return 10 * Math.log10(sum / count);
    }

    /**
     * The 44-byte RIFF/WAVE header for dataSize bytes of little-endian PCM.
     */
    public static byte[] wavHeader(long dataSize, int sampleRate, int channels, int bitsPerSample) {
        // 44100 Hz stereo 16-bit gives 44100·2·16/8 = 176400 bytes per second.
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        byte[] header = new byte[WAV_HEADER_SIZE];
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        // The RIFF size counts everything after its first 8 bytes, which is the 36 remaining
        // header bytes plus the data.
        putInt(header, 4, dataSize + 36, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        // The fmt chunk size is 16, and format 1 is plain PCM.
        putInt(header, 16, 16, 4);
        putInt(header, 20, 1, 2);
        putInt(header, 22, channels, 2);
        putInt(header, 24, sampleRate, 4);
        putInt(header, 28, byteRate, 4);
        // Block align is the bytes in one frame of all channels; 16-bit stereo gives 4.
        putInt(header, 32, channels * bitsPerSample / 8, 2);
        putInt(header, 34, bitsPerSample, 2);
        System.arraycopy("data".getBytes(), 0, header, 36, 4);
        putInt(header, 40, dataSize, 4);
        return header;
    }

    private static void putInt(byte[] dst, int offset, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Little-endian, low byte first. Bits above the field width are dropped.
            dst[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
