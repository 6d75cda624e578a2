// Stand-in for the app's native ffmpeg library: the decoder natives that FFmpeg calls, as a
// Robolectric shadow. It "decodes" the raw RGB565 frames that ShadowNet takes in from the camera.
package standin;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import www.glinkwin.com.carrmoniter.FFmpeg;

@Implements(FFmpeg.class)
public class ShadowFFmpeg {
	private int seen, link;

	@Implementation
	protected int DecoderInit(int id) {
		seen = 0;
		link = 0;
		return 0;
	}

	@Implementation
	protected int DecoderFree(int id) {
		return 0;
	}

	/** 1: the newest frame is in image; 0: no new frame; -1: a frame it can't decode; -2: a new stream. */
	@Implementation
	protected int DecoderFrame(int id, byte[] buffer, Bitmap image) {
		ShadowNet.Frame f = ShadowNet.newest;
		if (f == null || f.seq == seen) return 0;
		if (f.link != link) {
			boolean restart = link != 0;
			link = f.link;
			if (restart) return -2;
		}
		seen = f.seq;
		if (f.width != ShadowNet.width || f.height != ShadowNet.height
				|| image.getWidth() != f.width || image.getHeight() != f.height) return -1;
		int[] argb = new int[f.width * f.height];
		for (int i = 0; i < argb.length; i++) {
			int v = (f.pixels[2 * i] & 0xff) | (f.pixels[2 * i + 1] & 0xff) << 8;
			int r = v >> 11 & 0x1f, g = v >> 5 & 0x3f, b = v & 0x1f;
			argb[i] = 0xff000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
		}
		image.setPixels(argb, 0, f.width, 0, 0, f.width, f.height);
		return 1;
	}
}
