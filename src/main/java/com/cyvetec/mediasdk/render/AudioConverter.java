/*
 * Repacks samples read from ms into fixed 4096-byte blocks for mt, carrying leftovers between
 * reads; the loop ends on a nonzero ms.b() or, after a final partial flush, once ms.e() reaches
 * to.
 */
package com.cyvetec.mediasdk.render;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.easydarwin.video.render.MediaSource;
import org.easydarwin.video.render.MediaTarget;

public class AudioConverter {
	public static void convert(String src,String dst,int from,int to)
	{
		MediaSource ms = new MediaSource();
		MediaTarget mt = new MediaTarget();
		ms.a(src);
		mt.a(dst);
		ms.a();
		if (from != 0) {
			ms.a(from);
		}
		mt.b(480);
		mt.a(480);
		mt.a();

		ByteBuffer buf = ByteBuffer.allocate(1024 * 4);
		int samplesInBuf = 0;
		int ret = 0;
		do {
			ret = ms.b();
			if (ret != 0) {
				break;
			}
			if (false == ms.d()) {
				continue;
			}
			if (ms.e() >= to) {
				((Buffer) buf).position(0);
				// Passes half the buffered sample count, matching the 1024 given for a full
				// 2048-sample block.
				mt.a(buf.array(), samplesInBuf / 2);
				break;
			}
			int len = ms.g() * 2;
			int srcPos = 0;
			// Counts are two-byte samples: 1500 buffered plus 3000 read sends two blocks and keeps
			// 404.
			int putLen = 1024 * 2 - samplesInBuf;
			((Buffer) buf).position(samplesInBuf * 2);
			// push every full block of 1024 frames, keep the remainder for the next round
			while (putLen <= len) {
				buf.put(ms.c(), srcPos * 2, putLen * 2);
				((Buffer) buf).position(0);
				samplesInBuf = 0;
				mt.a(buf.array(), 1024);
				len -= putLen;
				srcPos += putLen;
				putLen = 1024 * 2;
			}

			buf.put(ms.c(), srcPos * 2, len * 2);
			samplesInBuf += len;
		} while (true);
		ms.f();
		mt.b();
	}
}
