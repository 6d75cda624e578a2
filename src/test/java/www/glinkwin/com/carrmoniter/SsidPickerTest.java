/*
 * Checks the wifi button's picker: tapping it lists the scanned SSIDs in a popup, and tapping one
 * saves it, makes it the current SSID, switches the button image and closes the popup.
 */
package www.glinkwin.com.carrmoniter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SsidPickerTest {
	/**
	 * A scan entry with only its SSID set; NearCar and WIFITest build their host scans with it
	 * too.
	 */
	static ScanResult scan(String ssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		return r;
	}

	@Test
	public void wifiButtonListsTheScanAndSavesTheTappedSsid() {
		Context app = RuntimeEnvironment.getApplication();
		// Scan order CAR-1, HOME; the picker lists SSIDs in scan order, each once.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
				.setScanResults(Arrays.asList(scan("CAR-1"), scan("HOME")));
		UIActivity activity = Robolectric.buildActivity(UIActivity.class).setup().get();
		ImageButton button = activity.findViewById(R.id.imageButton1);

		button.performClick();
		// The popup the button click just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.ssidList);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("CAR-1", adapter.getItem(0));
		assertEquals("HOME", adapter.getItem(1));

		// Taps row 0, CAR-1.
		list.performItemClick(adapter.getView(0, null, list), 0, 0);
		assertEquals("CAR-1", app.getSharedPreferences("rcar_ssid", Context.MODE_PRIVATE).getString("ssid", null));
		assertEquals("CAR-1", WIFI.curWifiSSID);
		// R.raw.btn is the image for a saved SSID; btns is shown while none is saved.
		assertEquals(R.raw.btn, shadowOf(button.getBackground()).getCreatedFromResId());
		assertFalse(popup.isShowing());
	}
}
