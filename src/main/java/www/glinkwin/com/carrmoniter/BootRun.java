/*
 * Starts LocalService with the action "LocalService" whenever this receiver gets a broadcast, and
 * that service's onCreate then brings up UIActivity.
 */
package www.glinkwin.com.carrmoniter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootRun extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        Intent service = new Intent(context, LocalService.class);
        service.setAction("LocalService");	
        context.startService(service);
		Log.i("www.glinkwin.com.carrmoniter", "power root");
	}

}
