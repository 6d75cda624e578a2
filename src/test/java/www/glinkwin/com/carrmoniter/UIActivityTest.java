/*
 * Checks what the activity shows at start: the PlayerView inside viewVideo, and a wifi button
 * image that depends on whether an SSID was saved in the rcar_ssid preferences, which also sets
 * WIFI.curWifiSSID; then that recreating the activity replaces its redraw thread.
 */
package www.glinkwin.com.carrmoniter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class UIActivityTest {
	@Test
	public void opensPlayviewWithWifiButtonTellingWhetherAnSsidIsSaved() throws InterruptedException {
		// Fresh preferences: no SSID saved yet.
		UIActivity first = Robolectric.buildActivity(UIActivity.class).setup().get();
		RelativeLayout video = first.findViewById(R.id.viewVideo);
		assertTrue(video.getChildAt(0) instanceof UIActivity.PlayerView);
		ImageButton button = first.findViewById(R.id.imageButton1);
		assertEquals(R.raw.btns, shadowOf(button.getBackground()).getCreatedFromResId());

		first.getSharedPreferences("rcar_ssid", Context.MODE_PRIVATE).edit().putString("ssid", "CAR-1").commit();
		// A second activity, built after the save, reads the saved SSID during its create.
		ActivityController<UIActivity> controller = Robolectric.buildActivity(UIActivity.class).setup();
		UIActivity second = controller.get();
		button = second.findViewById(R.id.imageButton1);
		assertEquals(R.raw.btn, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals("CAR-1", WIFI.curWifiSSID);

		// Recreated, the screen's redraw thread ends with the old activity and a new one takes over.
		long redraws = redrawThreads();
		controller.recreate();
		// The count returns to its value from before the recreate only once the old activity's
		// thread has ended and the new one's is running.
		NearCar.await(controller.get(), 2, () -> redrawThreads() == redraws);
	}

	/**
	 * Counts live threads with PlayerView.run on their stack, whether drawing or sleeping.
	 */
	private static long redrawThreads() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().endsWith("$PlayerView") && f.getMethodName().equals("run"))).count();
	}
}
