/*
 * libMediaJni: AudioCodecEngine's native audioResample. Converts PCM16 (little endian,
 * interleaved) from the source rate and channel count to the target's, by linear interpolation
 * between neighbouring frames. Returns the bytes written to dst, or -1 for bad arguments.
 */
#include <jni.h>

static int sample_at(const jbyte *src, int frame, int channels, int channel)
{
    const unsigned char *p = (const unsigned char *) src + 2 * (frame * channels + channel);
    return (short) (p[0] | (p[1] << 8));
}

/* The source value for one target channel of one source frame. */
static int source_value(const jbyte *src, int frame, int src_ch, int dst_ch, int c)
{
    if (src_ch == 1)
        return sample_at(src, frame, 1, 0);
    if (dst_ch == 1)
        return (sample_at(src, frame, src_ch, 0) + sample_at(src, frame, src_ch, 1)) / 2;
    return sample_at(src, frame, src_ch, c < src_ch ? c : src_ch - 1);
}

JNIEXPORT jint JNICALL
Java_com_cyvetec_mediasdk_camera_AudioCodecEngine_audioResample(JNIEnv *env, jobject thiz,
        jbyteArray src_array, jint src_len, jint src_ch, jint src_rate,
        jbyteArray dst_array, jint dst_len, jint dst_ch, jint dst_rate)
{
    if (src_ch <= 0 || dst_ch <= 0 || src_rate <= 0 || dst_rate <= 0 || src_len <= 0)
        return -1;
    if (src_len > (*env)->GetArrayLength(env, src_array))
        src_len = (*env)->GetArrayLength(env, src_array);
    if (dst_len > (*env)->GetArrayLength(env, dst_array))
        dst_len = (*env)->GetArrayLength(env, dst_array);

    int in_frames = src_len / (2 * src_ch);
    if (in_frames == 0)
        return 0;
    long long out_frames = (long long) in_frames * dst_rate / src_rate;
    if (out_frames > dst_len / (2 * dst_ch))
        out_frames = dst_len / (2 * dst_ch);

    jbyte *src = (*env)->GetByteArrayElements(env, src_array, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, dst_array, NULL);
    unsigned char *out = (unsigned char *) dst;

    for (long long i = 0; i < out_frames; i++) {
        /* position of this target frame in source frames, in 1/65536 steps */
        long long pos = i * src_rate * 65536 / dst_rate;
        int frame = (int) (pos >> 16);
        int frac = (int) (pos & 0xffff);
        int next = frame + 1 < in_frames ? frame + 1 : frame;
        for (int c = 0; c < dst_ch; c++) {
            int a = source_value(src, frame, src_ch, dst_ch, c);
            int b = source_value(src, next, src_ch, dst_ch, c);
            int v = a + (int) (((long long) (b - a) * frac) >> 16);
            *out++ = (unsigned char) (v & 0xff);
            *out++ = (unsigned char) ((v >> 8) & 0xff);
        }
    }

    (*env)->ReleaseByteArrayElements(env, src_array, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst_array, dst, 0);
    return (jint) (out_frames * 2 * dst_ch);
}
