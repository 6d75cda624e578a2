/*
 * Builds the app the way a phone starts it, by launch intent or by boot broadcast, with the camera
 * server feeding frames, and runs it for a fixed time before the screenshot.
 */
package www.glinkwin.com.carrmoniter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.CarCamera;

/**
 * The app's start, left out of the test run: runs the app on Robolectric, its Android host, near
 * the car camera stand-in, as a phone would, then saves the screen as target/screen.png.
 * mvn test -Dtest=Launch [-Dssid=CAR-1] [-Dcamera=RRGGBB|FILE] [-Dboot=true] [-Dseconds=10]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// Port 0 takes a free port; frames are sized to the app's own video size, orange unless
		// -Dcamera says otherwise.
		CarCamera camera = NearCar.camera(0, Net.videow, Net.videoh, System.getProperty("camera", "ff8000"));
		String ssid = System.getProperty("ssid");
		// Without -Dssid the scan shows CAR-1 but nothing is saved, so the app starts with no
		// chosen car; with it, that SSID is both scanned and saved.
		NearCar.near(ssid == null ? NearCar.SSID : ssid, ssid != null);

		Application app = RuntimeEnvironment.getApplication();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The boot path: the broadcast asks for a service, idling the main looper delivers it, and
		// creating and starting that service opens the activity, whose intent replaces the
		// launcher one.
		if (Boolean.getBoolean("boot")) {
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(app).getNextStartedService();
			Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
					.create().startCommand(0, 1);
			start = shadowOf(app).getNextStartedActivity();
		}
		UIActivity activity = (UIActivity) Robolectric.buildActivity(
				Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();

		// done never holds, so this always runs the full time; the false it returns is ignored.
		NearCar.run(activity, Double.parseDouble(System.getProperty("seconds", "10")), () -> false);
		View screen = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes this draw real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Stopped only after the screenshot, so the picture shows live frames.
		camera.stop();
	}
}
