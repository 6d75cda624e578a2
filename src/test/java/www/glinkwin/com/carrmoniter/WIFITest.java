/*
 * Checks WIFI.searchWifi against the host's scan: it joins only a chosen SSID that the scan shows,
 * adding an open network for it, and disconnectWifi disables that network.
 */
package www.glinkwin.com.carrmoniter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WIFITest {
	@Test
	public void searchJoinsOnlyTheChosenScannedSsidAndDisconnectDropsIt() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowWifiManager host = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		host.setScanResults(Arrays.asList(SsidPickerTest.scan("HOME"), SsidPickerTest.scan("CAR-1")));
		WIFI wifi = WIFI.getInstance();
		wifi.init(app, null);

		// No chosen SSID: false, with nothing joined.
		WIFI.curWifiSSID = null;
		assertFalse(wifi.searchWifi());
		// Chosen but not in the scan: false.
		WIFI.curWifiSSID = "CAR-2";
		assertFalse(wifi.searchWifi());

		// CAR-1 is scanned and has no saved config, so searchWifi adds one, enables it and
		// reconnects.
		WIFI.curWifiSSID = "CAR-1";
		assertTrue(wifi.searchWifi());
		int netId = wifi.getNetworkId();
		// Configs hold the SSID in quotes.
		assertEquals("\"CAR-1\"", host.getWifiConfiguration(netId).SSID);
		assertTrue(host.isNetworkEnabled(netId));

		wifi.disconnectWifi(netId);
		assertFalse(host.isNetworkEnabled(netId));
	}
}
