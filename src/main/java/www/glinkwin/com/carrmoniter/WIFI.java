package www.glinkwin.com.carrmoniter;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton over WifiManager: scans for the car's wifi (curWifiSSID) and joins it.
 */
public class WIFI {
	// The car's SSID the user chose; null while none is chosen.
	public static String curWifiSSID=null;
	// searchWifi waits this long after a scan, which makes it the watchdog's one-second clock.
	private static final int SCAN_WAIT_MS=1000;
	private static WIFI singleton=null;
	private WifiManager wifiManager;

	public static WIFI getInstance() {
		if (singleton == null) {
			singleton = new WIFI();
		}
		return singleton;
	}

	/**
	 * Takes the WifiManager from the application context, so this singleton holds no activity.
	 */
	public void init(Context context,Intent intent){
		wifiManager=(WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void startScan(){
		wifiManager.startScan();
	}

	/**
	 * The SSIDs of the latest scan, each once, for the picker.
	 */
	public String[] setSSIDList(){
		List<String> list=new ArrayList<String>();
		for(ScanResult r:wifiManager.getScanResults()){
			// Drops empty SSIDs, which hidden networks report, and repeats, since several access
			// points can share one name.
			if(r.SSID!=null && r.SSID.length()>0 && !list.contains(r.SSID))
				list.add(r.SSID);
		}
		return list.toArray(new String[0]);
	}

	/**
	 * Scans and waits about a second; true when curWifiSSID is in the scan and the phone is joined
	 * to it, joining it first when it is not the current network.
	 */
	public boolean searchWifi(){
		startScan();
		try {
			// Scan results come in after startScan returns, so reading them at once could miss the
			// car.
			Thread.sleep(SCAN_WAIT_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String ssid=curWifiSSID;
		if(ssid==null || !Arrays.asList(setSSIDList()).contains(ssid))
			return false;
		// WifiConfiguration and WifiInfo keep SSIDs in double quotes, so CAR-1 is compared as
		// "CAR-1" with the quotes.
		String quoted="\""+ssid+"\"";
		if(joined(quoted))
			return true;
		int netId=-1;
		List<WifiConfiguration> configs=wifiManager.getConfiguredNetworks();
		if(configs!=null){
			for(WifiConfiguration c:configs){
				// A saved configuration for the car is reused; if several match, the last one
				// wins.
				if(quoted.equals(c.SSID))
					netId=c.networkId;
			}
		}
		if(netId==-1){
			// The car's camera wifi is open.
			WifiConfiguration config=new WifiConfiguration();
			config.SSID=quoted;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			netId=wifiManager.addNetwork(config);
		}
		Log.i("wifi","join "+ssid);
		// addNetwork gives -1 when it fails, and then nothing is joined.
		if(netId==-1 || !wifiManager.enableNetwork(netId,true))
			return false;
		wifiManager.reconnect();
		// Checked straight after reconnect, so this is true only if the join has already taken.
		return joined(quoted);
	}

	private boolean joined(String quotedSSID){
		WifiInfo info=wifiManager.getConnectionInfo();
		return info!=null && quotedSSID.equals(info.getSSID());
	}

	public int getNetworkId(){
		WifiInfo info=wifiManager.getConnectionInfo();
		return info==null ? -1 : info.getNetworkId();
	}

	/**
	 * Disabling first keeps the phone from joining the car's network again on its own after the
	 * disconnect.
	 */
	public void disconnectWifi(int netId){
		wifiManager.disableNetwork(netId);
		wifiManager.disconnect();
	}
}
