/*
 * Follows the car watchdog through a whole visit: it joins the car's wifi, holds a bright wake
 * lock and disables the keyguard while frames come, drops the wifi when the camera stops, and
 * gives the screen and keyguard back when the car leaves the scan.
 */
package www.glinkwin.com.carrmoniter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;

import standin.CarCamera;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class WatchdogTest {
	@Test
	public void joinsTheCarWakesOnFramesAndDropsTheWifiWhenTheCameraGoes() throws Exception {
		CarCamera camera = NearCar.camera(0, Net.videow, Net.videoh, "00ff00");
		UIActivity activity = NearCar.launch();

		// Net.wifiLinked turns true once searchWifi has joined CAR-1.
		NearCar.await(activity, 10, () -> Net.wifiLinked);
		int netId = WIFI.getInstance().getNetworkId();
		assertTrue(NearCar.hostWifi().isNetworkEnabled(netId));
		NearCar.await(activity, 5, () -> {
			PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
			return lock.isHeld() && "bright".equals(((ShadowPowerManager.ShadowWakeLock) Shadow.extract(lock)).getTag());
		});
		// Kept now, because later wake locks would replace the latest one.
		PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		ShadowKeyguardManager.ShadowKeyguardLock keyguardLock = Shadow.extract(keyguard.newKeyguardLock("test"));
		assertFalse(keyguardLock.isEnabled());

		camera.stop();
		// With the camera gone, the app disables the car's network and clears wifiLinked.
		NearCar.await(activity, 5, () -> !NearCar.hostWifi().isNetworkEnabled(netId));
		assertFalse(Net.wifiLinked);

		// The car's wifi is still in the scan: the next search finds it again, with no camera.
		Net.locktime = 0;
		// A search that finds the car resets locktime to 120.
		NearCar.await(activity, 5, () -> Net.locktime == 120);
		// Then the car is gone; the countdown, cut short here, gives the screen and keyguard back.
		NearCar.hostWifi().setScanResults(Arrays.asList(SsidPickerTest.scan("HOME")));
		// 3 instead of 120 ends the countdown within seconds.
		Net.locktime = 3;
		NearCar.await(activity, 10, () -> !bright.isHeld() && keyguardLock.isEnabled());
	}
}
