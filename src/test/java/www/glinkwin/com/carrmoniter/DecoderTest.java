/*
 * Checks that camera frames whose size differs from the app's video size never reach the decoder
 * bitmap, and that a fresh camera link at the right size makes the app recycle the old bitmap and
 * paint into a new one.
 */
package www.glinkwin.com.carrmoniter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CarCamera;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class DecoderTest {
	@Test
	public void wrongSizeFramesAreSkippedAndANewConnectionRecreatesTheBitmap() throws Exception {
		CarCamera camera = NearCar.camera(0, 320, 240, "0000ff");
		UIActivity activity = NearCar.launch();
		View button = activity.findViewById(R.id.imageButton1);
		// GetNetSts returns 3, so bit 2 is set, only while a frame came in under a second ago.
		NearCar.await(activity, 10, () -> (Net.getInstance().GetNetSts(0) & 2) == 2);
		int[] ticks = {0};
		// About 25 looper passes of 20 ms or more, so several 320x240 frames get decoded and
		// rejected (-1).
		NearCar.await(activity, 1, () -> ++ticks[0] > 25);
		FFmpeg ff = FFmpeg.getInstance();
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(0, ff.bitmap.getPixel(160, 120));

		Bitmap first = ff.bitmap;
		camera.stop();
		// Same port, new server: the next connect raises the link count, so the first frame
		// reports -2, a new stream.
		NearCar.camera(camera.port(), Net.videow, Net.videoh, "0000ff");
		NearCar.await(activity, 10, () -> button.getVisibility() == View.INVISIBLE);
		assertTrue(first.isRecycled());
		assertEquals(Net.videow, ff.bitmap.getWidth());
		assertEquals(Net.videoh, ff.bitmap.getHeight());
		// "0000ff" packs to RGB565 0x001f; blue 0x1f widens to 0xf8|0x07 = 0xff, giving
		// 0xff0000ff.
		assertEquals(0xff0000ff, ff.bitmap.getPixel(320, 216));
	}
}
