package www.glinkwin.com.carrmoniter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import standin.CarCamera;
import standin.ShadowNet;

/** Test helper: the phone near the car, whose SSID the host's scan shows and the user chose before. */
class NearCar {
	static final String SSID = "CAR-1";

	static ShadowWifiManager hostWifi() {
		return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
	}

	/** Starts the camera stand-in, sending frames (RRGGBB or a file), and points the app at it. */
	static CarCamera camera(int port, int width, int height, String frames) throws Exception {
		CarCamera camera = CarCamera.start(port, frames, width, height);
		System.setProperty(ShadowNet.ADDRESS, "127.0.0.1:" + camera.port());
		return camera;
	}

	/** The host's scan shows ssid; chosen stores it as the user's choice of an earlier run. */
	static void near(String ssid, boolean chosen) {
		// Another network is also in the scan, so the app has to find the car by its name.
		hostWifi().setScanResults(Arrays.asList(SsidPickerTest.scan("HOME"), SsidPickerTest.scan(ssid)));
		if (chosen)
			RuntimeEnvironment.getApplication().getSharedPreferences("rcar_ssid", Context.MODE_PRIVATE)
					.edit().putString("ssid", ssid).commit();
	}

	static UIActivity launch() {
		// The choice is saved before the activity is built, so onCreate already reads it.
		near(SSID, true);
		return Robolectric.buildActivity(UIActivity.class).setup().get();
	}

	static void await(UIActivity activity, double seconds, BooleanSupplier done) throws InterruptedException {
		assertTrue("timed out", run(activity, seconds, done));
	}

	/**
	 * Runs the main looper and draws the screen, as the phone's display would, until done holds;
	 * false when the seconds run out first.
	 */
	static boolean run(UIActivity activity, double seconds, BooleanSupplier done) throws InterruptedException {
		View screen = activity.getWindow().getDecorView();
		// Drawing onto an offscreen bitmap runs the views' drawing code, as a real display would.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Counts sleeps: this package's clock is Robolectric's.
		for (int i = 0; !done.getAsBoolean(); i++) {
			// Each round sleeps 20 ms, so 10 seconds is 500 rounds; idle then runs whatever the
			// app's threads posted to the main looper.
			if (i >= seconds * 50) return false;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			screen.draw(canvas);
		}
		return true;
	}
}
