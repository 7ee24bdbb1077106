/*
 * Mixes one audio file's decoded PCM into a caller's int accumulator buffer. mixAudio first drains
 * bytes left in audioCache, then pulls chunks through getNextAudioSamples until the buffer is
 * full, and stores any surplus back in audioCache for the next call. The decoder opens lazily and
 * reopens at 0 after end of stream, so the file repeats. closeDecode releases the engine and is
 * also called from finalize.
 */
package com.cyvetec.mediasdk.template;

import android.util.Log;

import com.cyvetec.mediasdk.camera.AudioCodecEngine;

/**
 * 音频
 */
public class AudioAsset extends Asset {
    private long duration;

    /**
     * Little-endian 16-bit PCM bytes that were decoded but not yet mixed; null when nothing is
     * pending.
     */
    private byte[] audioCache = null;

    private AudioCodecEngine audioCodecEngine = null;

    public AudioAsset() {
        setAssetType(AssetType.AUDIO);
        audioCodecEngine = new AudioCodecEngine();
    }

    public void closeDecode() {
        audioCodecEngine.release();
    }

    public void startDecode() {

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        closeDecode();
    }

    public long getDuration() {
        return duration;
    }

    public byte[] getNextAudioSamples(long timestmp) {
        // Opened lazily at the requested time on first use.
        if (!audioCodecEngine.isInitial()) {
            audioCodecEngine.initMediaDecode(getUri().getPath(), timestmp);
        }

        // After end of stream the file is reopened at time 0, so a shorter track loops.
        if (audioCodecEngine.isOutputEOS()) {
            audioCodecEngine.initMediaDecode(getUri().getPath(), 0);
        }

        return audioCodecEngine.getPCMData(timestmp);
    }

    public int[] mixAudio(int[] mixData, long time, float volume) {

        if (mixData == null) {
            return null;
        }
        Log.i("mixAudio", "mixAudio ing");

        int pos = 0;
        if (audioCache != null && audioCache.length >= 0) {
            int size = audioCache.length / 2;
            byte[] cache = null;
            // mixData holds 16-bit samples, two cached bytes each. Example: 10 cached bytes and
            // mixData length 4 mix 4 samples now, keep the other 2 bytes, and return without
            // decoding more.
            if (size > mixData.length) {
                size = mixData.length;
                cache = new byte[audioCache.length - 2 * mixData.length];
                System.arraycopy(audioCache, 2 * mixData.length, cache, 0, cache.length);
            }

            for (int i = 0; i < size; ++i) {
                // Example: bytes 0x34, 0x12 form sample 0x1234 = 4660; with volume 0.5 this adds
                // 2330, the float product truncated to int by the compound assignment.
                mixData[i] += (short) ((audioCache[2 * i] & 0xFF) | (audioCache[2 * i + 1] << 8)) * volume;
            }
            pos += size;
            audioCache = null;
            if (cache != null) {
                audioCache = cache;
                return mixData;
            }
        }

        if (pos < mixData.length) {
            int index = 0;
            do {
                byte[] audioData = getNextAudioSamples(time);

                if (audioData == null) {
                    // index counts null reads within this call and is not reset by a successful
                    // read, so the fifth null closes the decoder and returns the buffer partly
                    // filled.
                    if (index > 3) {
                        closeDecode();
                        return mixData;
                    } else {
                        index++;
                        continue;
                    }
                }

                // An odd trailing byte in the chunk is dropped.
                int len = audioData.length / 2;
                // Example: pos 3, mixData length 8 and 7 decoded samples mix 5 now and move the
                // last 2 samples (4 bytes) into audioCache.
                if (len > mixData.length - pos) {
                    audioCache = new byte[2 * (len + pos - mixData.length)];
                    System.arraycopy(audioData, 2 * (mixData.length - pos), audioCache, 0, audioCache.length);
                    len = mixData.length - pos;
                }

                // 混音，逐样本（16位）相加
                for (int i = pos; i < pos + len; ++i) {
                    mixData[i] += (short) ((audioData[2 * (i - pos)] & 0xFF) | (audioData[2 * (i - pos) + 1] << 8)) * volume;
                }
                pos += len;
            } while (pos < mixData.length);
        }

        return mixData;
    }


    public void setDuration(long duration) {
        this.duration = duration;
    }

}
