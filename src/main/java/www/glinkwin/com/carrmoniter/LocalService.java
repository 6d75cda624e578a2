/*
 * An Android service that starts UIActivity when it is created and tries to stay alive while
 * Net.locktime is positive. runActive is static and shared across instances: onCreate launches the
 * activity only when runActive is false, and onDestroy clears it, so a restarted service
 * relaunches the activity.
 */
package www.glinkwin.com.carrmoniter;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class LocalService extends Service {
	private static final String TAG = "LocalService";
	public static boolean runActive=false;
	// init binder
	private IBinder binder = new LocalBinder();  

	// if you want to get the Services instance, then use this binder to get it.
	public class LocalBinder extends Binder {  
		/**
		 * Returns the running instance to clients that bind through onBind.
		 */
		LocalService getService() {  
			return LocalService.this;  
		}  
	} 
	
	// Returned to clients that bind to this service
	@Override  
	public IBinder onBind(Intent intent) {  
		return binder;  
	} 

	@Override
	public void onCreate() {
		Log.i(TAG, "Service onCreate");
		super.onCreate();
		Intent intent;
		Log.i(TAG, "carmoniter Service onCreate activity");
		if(runActive==false)
		{
			runActive=true;
			intent = new Intent(this,UIActivity.class);
			// NEW_TASK is needed because the activity is started from a Service context, not from
			// an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("runMode", 0x55aa);
			startActivity(intent);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "carmoniter onStart");
		super.onStart(intent, startId);		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// For example, during the 120-step locktime window after a successful Wi-Fi search this
		// returns START_STICKY, so the system recreates a killed service; once locktime reaches 0
		// it returns START_NOT_STICKY.
		return Net.locktime>0 ?START_STICKY :START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "carmoniter onDestroy");
		super.onDestroy();
		runActive=false;

		// runActive was just cleared, so the restarted service's onCreate launches UIActivity
		// again.
		if(Net.locktime>0){
			Log.i(TAG, "carmoniter onDestroy :service restart");
			Intent localIntent = new Intent();
			localIntent.setClass(this, LocalService.class);
			startService(localIntent);
		}
	}
}
