/*
 * Holds its own copy of an audio byte buffer plus a length given separately and not checked
 * against the copy. Two helpers work on 16-bit little-endian PCM: one unpacks byte pairs into
 * samples, the other rescales samples by a gain that eases back toward 1 and packs them again.
 */
package com.cyvetec.mediasdk.encoder.video;

class AudioCache{
	
	public byte[] audioBuf = null;
	public int len;
	
	public AudioCache(byte[] buf, int l){	
		audioBuf = new byte[buf.length];
		System.arraycopy (buf, 0, audioBuf, 0, buf.length);
		len = l;
	}

    /**
     * len counts samples, so 2*len bytes are read; bytes 0x34 then 0x12 give 0x1234.
     */
    private short[] byteToShortArray(byte[] buf, int len) {
        short[] datas_s = new short[len];

        for (int i = 0; i < datas_s.length; i++) {

            datas_s[i] = (short) (((buf[i * 2] & 0xFF) | (buf[i * 2 + 1] & 0xFF) << 8));
        }

        return datas_s;
    }

    /**
     * recordCount/2 samples are processed, so with an odd count the last result byte stays 0.
     * After a clamp, Rate closes 1/32 of its gap to 1 on each sample.
     */
    private byte[] gyhhy_repair(byte[] datas, int recordCount) {
        byte[] bresult = new byte[recordCount];
        double Rate = 1.0;
        short[] datas_s = byteToShortArray(datas, (int)(recordCount / 2));
        short buf[] = datas_s;
        for (int i = 0; i < buf.length; i++) {
            int temp = (int) (buf[i] * Rate);
            if (temp > 32767) {
                Rate = (double) 32767 / temp;
                temp = 32767;
            }
            if (temp < -32768) {
                Rate = (double) -32768 / temp;
                temp = -32768;
            }
            if (Rate < 1) {
                Rate += (1 - Rate) / 32;
            }
            for (int j = 0; j < 2; j++) {
                bresult[2 * i + j] = (byte) (temp >>> j * 8 & 0xff);
            }
        }

        return bresult;
    }

}
