/*
 * Wraps a video, audio or image object as a clip and fixes its length at construction: trimmed
 * range divided by speed for video and audio, the set duration for images.
 */
package com.cyvetec.mediasdk.psd;

public class PsdClips {
    public Object media = null;
    public int mediaType;
    public long len;

    // type: 1 = video, 2 = audio, 3 = image
    public PsdClips(Object media, int type) {
        this.media = media;
        mediaType = type;
        switch (type) {
            case 1: {
                PsdVideo video = (PsdVideo)media;
                long duration = (video.stop - video.start);                
                // Start 2000, stop 10000, speed 2.0 gives 4000; the int cast drops any fraction.
                len = (int)(duration/video.speed);
                break;
            }
            case 3: {
                PsdImage image = (PsdImage)media;
                len = image.duration;                
                break;
            }
            case 2: {
                PsdAudio audio = (PsdAudio)(media);
                len = (audio.stop - audio.start) / audio.speed;
                break;
            }
            default:break;
        }
    }
}
