/*
 * Robolectric test of AudioRecorder. A shadowed microphone feeds a 440 Hz sine while start runs on
 * its own thread, until two volume reports arrive. stop then returns the volumes in decibels. The
 * saved file is checked as a mono 16-bit 44100 Hz WAV with a 44-byte header and the same samples
 * the microphone gave. A second test checks that silence measures zero decibels.
 */
package com.fennomex.tools.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A microphone that hears a 440 Hz tone of the given amplitude, delivered at its real pace.
     */
    public static void feedTone(final int amplitude) {
        // The source stays set on the shadow until clearSource in tearDown.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the sine carries on without a jump from one read to
            // the next.
            long sample = 0;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each sample is written low byte first, as 16-bit little-endian PCM; an odd last
                // byte is left untouched.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short v = (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // Sleeps for as long as the bytes last at 2 bytes a sample and 44100 samples a
                    // second: 4096 bytes sleep 4096000 / 88200 = 46 ms.
                    Thread.sleep(size * 1000L / (2 * 44100));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsAWavFileAndReportsTheVolume() throws Exception {
        feedTone(10000);
        File wav = new File(folder.getRoot(), "take.wav");
        final AudioRecorder recorder = new AudioRecorder(true, 1, 44100, 2, 2);
        recorder.setOutputPath(wav.getAbsolutePath());
        recorder.setSaveEnabled(true);
        // A one-element array lets the anonymous listener update a count the test thread reads.
        final int[] reports = new int[1];
        recorder.setRecorderListener(new AudioRecorder.RecorderListener() {
            @Override
            public void onVolumeChanged(double volume) {
                reports[0]++;
            }
        });
        // start is called on its own thread so the test thread stays free to poll the reports and
        // then call stop.
        Thread thread = new Thread() {
            @Override
            public void run() {
                recorder.start();
            }
        };
        thread.start();
        // Waits up to 600 x 50 ms = 30 s for at least two volume reports.
        for (int i = 0; i < 600 && reports[0] < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(AudioRecorder.RecordState.RECORDING, recorder.getState());
        List<Double> volumes = recorder.stop();
        recorder.release();
        assertEquals(AudioRecorder.RecordState.STOPPED, recorder.getState());

        assertTrue(volumes.size() >= 2);
        // stop's list holds exactly one entry per onVolumeChanged call.
        assertEquals(volumes.size(), reports[0]);
        // A tone of amplitude 10000 has an RMS of 7071, i.e. 77 dB.
        assertEquals(77.0, volumes.get(0), 0.5);

        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int dataSize = bytes.length - 44;
        assertTrue(dataSize > 0);
        assertArrayEquals("RIFF".getBytes(), java.util.Arrays.copyOfRange(bytes, 0, 4));
        // The RIFF size counts everything after its first 8 bytes: the other 36 header bytes plus
        // the data.
        assertEquals(dataSize + 36, header.getInt(4));
        assertArrayEquals("WAVEfmt ".getBytes(), java.util.Arrays.copyOfRange(bytes, 8, 16));
        assertEquals(1, header.getShort(20));      // PCM
        assertEquals(1, header.getShort(22));      // mono
        assertEquals(44100, header.getInt(24));
        // 44100 frames a second times 2 bytes a frame gives 88200.
        assertEquals(88200, header.getInt(28));    // bytes per second
        assertEquals(2, header.getShort(32));      // bytes per frame
        assertEquals(16, header.getShort(34));
        assertArrayEquals("data".getBytes(), java.util.Arrays.copyOfRange(bytes, 36, 40));
        assertEquals(dataSize, header.getInt(40));
        // The samples are the tone as heard: the second sample is sin(2 pi 440 / 44100) * 10000.
        assertEquals((short) (10000 * Math.sin(2 * Math.PI * 440 / 44100.0)), header.getShort(46));
    }

    @Test
    public void silenceIsZeroDecibels() {
        // An all-zero buffer must give 0 dB, not the minus infinity a plain log of zero would.
        assertEquals(0.0, AudioRecorder.volumeOf(new byte[1024], 1024, 16), 0);
    }
}
