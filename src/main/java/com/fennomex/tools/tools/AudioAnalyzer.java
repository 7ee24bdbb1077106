/*
 * Decodes the first audio track of a file with MediaExtractor and MediaCodec, and turns each
 * decoded PCM output buffer into one mean-square energy value; it also lists device audio longer
 * than a minute from MediaStore. extractEnergies feeds compressed samples into the decoder and
 * drains 16-bit little-endian PCM, sends each buffer through meanSquare and collects the positive
 * results. A registered EnergyCallback receives the whole list so far after each non-empty buffer.
 * cancel() makes a running extraction return null at its next check. The cancel flag and the
 * listener are per-instance state shared by these methods.
 */
package com.fennomex.tools.tools;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.provider.MediaStore;

import com.fennomex.adapter.node.AppMusic;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class AudioAnalyzer {

    private static String SUPPORTED_FORMATS[] = {"MP3","AMR","WAV","AAC"};

    /**
     * Checked during the track scan, once per decode loop pass and before each short is read.
     * extractEnergies clears it on entry, so a cancel() made before the call has no effect.
     */
    private boolean              cancelled = false                ;
    /**
     * Optional; when null, extractEnergies runs without progress notifications.
     */
    private EnergyCallback       listener  = null                 ;


    public AudioAnalyzer() {
    }

    /**
     * 计算音频的有效值 ≈ energy
     * @param src —— 短整型音频数据，即PCM数据
     * @return
     */
    private double meanSquare(short[] src) {
        long sumsq = 0;
        double sum = 0;
        for(int ix=0; ix<src.length; ++ix) {
            // Each square is at most 32768² = 2^30, which fits an int, and the running total is
            // kept in a long so many samples can be summed.
            sumsq += src[ix]*src[ix];
        }

        // For {3, -4} this gives (9 + 16) / 2 = 12.5; an empty array yields 0.0 / 0 = NaN, which
        // the caller's result > 0 test rejects.
        sum = (double)sumsq/src.length;

        return sum;
    }

    /**
     * 返回系统中现在所有的音频
     * @return
     */
    public static List<AppMusic> queryMusic(Context context) {

        List<AppMusic> list = new ArrayList<AppMusic>();

        String  stringColumnStype[] = {
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.DATA,
        };

        // The selection is passed as SQL, so only rows whose DURATION exceeds 60000 ms are
        // returned.
        String where = MediaStore.Audio.Media.DURATION + ">1000*60";
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                stringColumnStype, where, null, null);

        // An empty result skips the loop, and an empty list is returned after the cursor is
        // closed.
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                AppMusic music = new AppMusic();
                // Columns are read by their index in the projection: 0 title, 1 duration in ms, 3
                // display name, 4 file path.
                music.fileShowName=cursor.getString(0);
                music.fileTime = cursor.getLong(1);
                music.fileName = cursor.getString(3);
                music.filePath = cursor.getString(4);
                list.add(music);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return  list;
    }

    /**
     * Unboxes into a new array, so the listener and callers get a snapshot that later additions to
     * the list do not change; null in gives null out.
     */
    private double[] toPrimitiveArray( List<Double> in ) {
        if( in == null ) return null;
        double ret[] = new double[in.size()];
        for( int ix=0; ix<in.size(); ++ix ) {
            ret[ix] = in.get(ix);
        }
        return ret;
    }

    public void          cancel()                       { this.cancelled = true      ; }
    public void          setListener( EnergyCallback l) { this.listener  = l         ; }

    /**
     * Returns one energy per decoded output buffer whose mean square is above zero, in decode
     * order. Returns null when no audio track is found, when the decoder cannot be created, or
     * when cancel() is called mid-run.
     */
    public double[] extractEnergies( String file) {

        cancelled = false ;

        List  <Double>    energies      = new ArrayList<Double>()                                      ;
        MediaExtractor    extractor     = new MediaExtractor()                                         ;
        int               sampleSize    = 0                                                            ;
        MediaFormat       format        = null                                                         ;
        String            mime          = ""                                                           ;
        MediaCodec        coder         = null                                                         ;
        MediaCodec.BufferInfo info      = new MediaCodec.BufferInfo()                                    ;
        boolean           endOfStream   = false                                                        ;
        boolean           outputDone    = false                                                        ;
        int               inputIndex    = -1 , outputIndex = -1                                        ;
        ByteBuffer[]      inputBuffers  = null                                                         ;
        ByteBuffer[]      outputBuffers = null                                                         ;
        short[]           outShorts     = new short[0]                                                 ;
        ByteBuffer        buffer        = null                                                         ;

        // Set up the extractor to read from the inFile
        try {
            extractor.setDataSource(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Find and select a track. Tracks can be audio and/or video.
        // We set the outMime as the mime of the track we found
        for(int ix=0; ix<extractor.getTrackCount(); ++ix) {

            if( cancelled ) return null;

            format = extractor.getTrackFormat(ix);
            if(format == null) continue;

            mime = format.getString(MediaFormat.KEY_MIME);

            // If this is an audio outMime, select it.
            if (mime.startsWith("audio/")) {
                // Only the first track whose MIME type starts with audio/ is used; selecting it
                // makes readSampleData return that track's samples.
                extractor.selectTrack(ix);
                break;
            } else {
                // Clearing format marks a non-audio track, so format is still null after the loop
                // when no audio track exists.
                format = null;
            }
        }

        // With no audio track the extractor is released here, and the method falls through to
        // return null.
        if( format == null ) {
            extractor.release();
        }

        if( format != null ) {

            // Create a coder for the outMime format
            try {
                // The decoder is chosen by the track's MIME type; if none can be created, the
                // extractor is released and null is returned.
                coder = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
                extractor.release();
                return null;
            }
            // Start the coder
            coder.configure(format, null, null, 0);
            // MediaCodec must be configured and started before its buffer arrays are fetched and
            // any buffer is dequeued.
            coder.start();

            // Coder input and output buffers
            inputBuffers  = coder.getInputBuffers ();
            outputBuffers = coder.getOutputBuffers();

            try {
                while (!outputDone) {
                    // Returning from inside the try still runs the finally below, which stops and
                    // releases the codec and the extractor.
                    if (cancelled) return null;

                    // Feed the input (encoded) buffers
                    // to the coder (decoder)
                    if (!endOfStream) {
                        // Waits up to 5000 µs for a free input buffer; a negative index just skips
                        // feeding on this pass.
                        inputIndex = coder.dequeueInputBuffer(5000);
                        if (inputIndex >= 0) {
                            sampleSize = extractor.readSampleData(inputBuffers[inputIndex], 0);
                            // A negative size means the extractor has no more samples. An empty
                            // buffer flagged END_OF_STREAM is queued once, and input feeding
                            // stops.
                            if (sampleSize < 0) {
                                coder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                endOfStream = true;
                            } else {
                                // The sample's presentation time is passed to the decoder, and the
                                // extractor moves on to the next sample.
                                coder.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                                extractor.advance();
                            }
                        }
                    }

                    // Drain the output (decoded) buffers
                    // and extract the energy from the pcm data
                    // in those buffers
                    outputIndex = coder.dequeueOutputBuffer(info, 5000);
                    // Other negative results, such as a timeout or a format change, are ignored
                    // and the loop tries again.
                    if (outputIndex >= 0) {

                        // Skip codec config buffers
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // Config buffers carry no PCM, so they are handed back to the codec
                            // and the loop restarts without computing energy.
                            coder.releaseOutputBuffer(outputIndex, false);
                            continue;
                        }

                        // Allocate the buffer
                        if (info.size != 0) {

                            // The valid PCM lies from offset to offset + size and is read as
                            // 16-bit little-endian samples, two bytes each, giving size / 2
                            // shorts.
                            buffer = outputBuffers[outputIndex];
                            ((Buffer) buffer).position(info.offset);
                            ((Buffer) buffer).limit   (info.offset + info.size);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);

                            outShorts = new short[info.size / 2];

                            // Extract the shorts from the buffer
                            // until the array is full
                            while(buffer.hasRemaining()) {

                                if (cancelled) return null;

                                short data = buffer.getShort();
                                if( (buffer.position()/2) <= (outShorts.length-1) ) {
                                    outShorts[buffer.position() / 2] = data;
                                } else break;
                            }

                            // ...calculate the mean square of the whole buffer
                            double result = meanSquare(outShorts);
                            // All-zero buffers have a mean square of 0 and are not recorded, so
                            // the result can have fewer entries than decoded buffers.
                            if (result > 0) {
                                energies.add(result);
                            }

                            // Notify the listener
                            if(listener != null) {
                                // After each non-empty buffer the listener gets the full array so
                                // far, not just the newest value, even when nothing was added.
                                listener.onEnergy(toPrimitiveArray(energies));
                            }
                        }
                        // Each dequeued buffer must be released back to the codec. The
                        // END_OF_STREAM flag on the output marks the last buffer and ends the
                        // loop.
                        coder.releaseOutputBuffer(outputIndex, false );
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                        }
                        // Output buffers have changed
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // After this signal the previously fetched array is stale, so the cached
                        // reference is refreshed.
                        outputBuffers = coder.getOutputBuffers();
                    }
                }

            } finally { try{ coder.stop(); coder.release(); extractor.release();} catch(Exception ex) {} }

            // Runs after the finally above has released the decoder and the extractor.
            return toPrimitiveArray(energies);
        }

        return null;
    }

    /**
     * Receives the cumulative energy array after each non-empty decoded buffer, on the thread that
     * runs extractEnergies.
     */
    public interface EnergyCallback {
        void onEnergy( double[] energies );
    }

}
