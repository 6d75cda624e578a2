/*
 * Checks that camera frames replace the wifi button on screen and that the button comes back once
 * frames stop.
 */
package www.glinkwin.com.carrmoniter;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CarCamera;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class VideoTest {
	@Test
	public void cameraFramesShowInPlaceOfTheButtonUntilTheyStop() throws Exception {
		CarCamera camera = NearCar.camera(0, Net.videow, Net.videoh, "ff0000");
		UIActivity activity = NearCar.launch();
		View button = activity.findViewById(R.id.imageButton1);

		NearCar.await(activity, 10, () -> button.getVisibility() == View.INVISIBLE);
		// "ff0000" packs to RGB565 0xf800; red 0x1f widens to 0xff, giving 0xffff0000.
		assertEquals(0xffff0000, FFmpeg.getInstance().bitmap.getPixel(320, 216));

		camera.stop();
		// Frames count as current for one second after the last one, and the app must notice
		// within five.
		NearCar.await(activity, 5, () -> button.getVisibility() == View.VISIBLE);
	}
}
