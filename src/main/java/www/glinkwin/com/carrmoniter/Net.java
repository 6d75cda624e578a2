/*
 * A process-wide singleton that holds the native camera network link and the screen and keyguard
 * state tied to it. On its first call, netInit stores the context, initialises WIFI and starts two
 * threads. The first runs run, which calls native CameraMain in a loop under a partial wake lock.
 * The second searches for the camera's Wi-Fi, counts down the cnt and locktime timers, then polls
 * the native link status every 100 ms. Bits of GetNetSts drive wakeAndUnlock, UI resume and
 * move-back, and the static locktime also decides whether LocalService stays sticky.
 */
package www.glinkwin.com.carrmoniter;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

public class Net implements Runnable
{
	static{
        System.loadLibrary("ffmpeg");  
        System.loadLibrary("net");
    }

	/**
	 * Set to 120 on each successful search and decreased once per failed search; LocalService
	 * reads it to decide whether to restart.
	 */
	public  static int locktime=0;
	public static boolean wifiLinked=false;
	public static final int videow = 640;
	static boolean exitflag=false;
	public static final int videoh = 432;
	private boolean isVideoData=false;
	
	private KeyguardManager.KeyguardLock kl;
	private KeyguardManager km;
	/**
	 * Static guard that lets only the first netInit call start the threads; nothing in this class
	 * clears it.
	 */
	private static boolean netok=false;
	private static boolean netInitOk=false;
	private boolean NetthreadRun=false;
	private static Net singleton = null;
	private Intent intent0;	
	private FFmpeg ff;
	/**
	 * lock means the bright wake lock is held and the keyguard is disabled; sleepLock means the
	 * partial lock is held; both share wl, which always refers to the lock acquired last.
	 */
	private boolean lock=false;
	private boolean sleepLock=false;
	private int playActiveStatus;
	private boolean tcpConnected;

	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private WIFI wifi;
	private Context ctx;
	private static final boolean lockWakeup=true;

	/**
	 * Passes the fixed 640x432 size to the native side, the same size FFmpeg uses for its bitmap.
	 */
	private Net()
	{

		CameraWH(videow,videoh);
	}
	
	private Handler ahandler;
	public void setActivity(Handler h) {
		ahandler=h;
	}

	/**
	 * Returns null until getInstance has run.
	 */
	public static Net getHns()
	{
		return singleton;
	}


	public static Net getInstance() {
		if (singleton == null) { 
			netInitOk=false;
	    	singleton = new Net(); 
	    	Log.i("tcp","new net");
		}
		Log.i("tcp","old net");
		return singleton; 
	}		

	/**
	 * Needs ctx from netInit. true acquires a screen-bright lock that wakes the screen and
	 * disables the keyguard; false undoes that and holds a partial lock so the CPU keeps running.
	 */
	private void wakeAndUnlock(boolean b)
	{
		if (b)
		{
			//解锁，唤醒
			if(sleepLock ==true ){
				sleepLock = false;
				wl.release();
			}
			if(lock==true) {
				kl.reenableKeyguard();
				wl.release();
			}
			lock=true;  
			pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);  
			wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");  
			//点亮屏幕  
			wl.acquire();
			//得到键盘锁管理器对象  
			km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
			//参数是LogCat里用的Tag  
			kl = km.newKeyguardLock("unLock");
			//解锁  
			kl.disableKeyguard();
			Log.i("net","lock");
		}
		else 
		{	
			if(lock==true) {
				lock=false;
				kl.reenableKeyguard();
				wl.release();
			}
			// Repeated false calls acquire only one partial lock.
			if(sleepLock==false){				
				sleepLock = true;
				pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sleep");
				wl.acquire();
				Log.i("net","unlock");
			}

		}
	}
	/**
	 * Later calls only update ctx and intent0; the method always returns true.
	 */
	public  boolean netInit(Context context,Intent intent){
		ctx = context; 
		intent0=intent;
		if(netok==false){
			Log.i("tcp","netinit");
			netok=true;
			tcpConnected=false;
			isVideoData=false;
			NetthreadRun=true;

			wifi=WIFI.getInstance();
			wifi.init(ctx,intent0);		
			netInitOk=true;
			thread = new Thread(this);
	    	thread.start();
	    	//检测wifi搜索重连线程
	    	new Thread(){
		    	public void run() {
		    		
		    		int cnt = 0;
		    		int connect_count=0;
		    		locktime=0;
		    		int lockscreen=0;
		    		while(NetthreadRun) {
		    			int status;
		    			wifiLinked=false;
		    			try {
							status = GetNetSts(0);
				    		// If the link is already up at the start of a pass, this break ends
				    		// the outer loop and with it the whole watcher thread.
				    		if((status&1)==1) {		//网络已经连接
				    			break;
				    		}
							if(!wifi.searchWifi()) {
		 						if(cnt>0)cnt--;
		 						if(locktime>0)locktime--;
		 						// Example: after a success sets cnt to 40, 39 failed searches
		 						// bring it to 1, moveBack runs once, and cnt is zeroed.
		 						if(cnt==1) {
		 							cnt=0;
		 							UIActivity.uiactive_ins.moveBack();
		 						}
		 						if(locktime==1) {
		 							// lock, not lockscreen: a later search resets lockscreen while the
		 							// screen is still held awake.
		 							if(lock) {
		 								lockscreen=0;
		 								wakeAndUnlock(false);
		 								Log.i("lockscreen","lockscreen un lock");
		 							}
		 							
		 							locktime=0;
		 							if(ahandler!=null)
		 							ahandler.sendEmptyMessage(8);
		 						}
		 						continue;
		 					}
							// A found network restarts both timers and the per-pass state.
							cnt=40;
							locktime=120;
							SetNetSts(1);
							lockscreen=0;
							connect_count=0;
						}catch(Exception e) {
							e.printStackTrace();
							continue;
						}
						while(NetthreadRun) {		//检测过程
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							status = GetNetSts(0);
							boolean rcar;
							if((status&1)==1){
								connect_count=0;
								wifiLinked=true;
							}
							else{
								wifiLinked=false;
								connect_count++;
								// Six polls in a row without bit 0 (about 600 ms at the 100 ms
								// pace) drop the network and return to searching.
								if(connect_count>5){
									wifi.disconnectWifi(wifi.getNetworkId());
									break;
								}
							}
							if((status&2)==2)
								rcar=true;
							else
								rcar=false;
							if(rcar){
								// lockscreen keeps wakeAndUnlock(true) to once per search pass
								// rather than once per 100 ms poll.
								if(lockscreen==0){
									lockscreen=1;
									wakeAndUnlock(true);
								}								
								// resume is called only while isrun is false, and this sets it to
								// true.
								if(UIActivity.isrun==false){
									UIActivity.isrun=true;
									Log.i("ctx","start0");
								    UIActivity.uiactive_ins.resume();
								}
							}
						}
		    		}
		    		
		    	}
	    	
	    	}.start();
	   }
		return true;
	}
	private Thread thread;
	public void run()
	{
		Log.i("tcp","run");
		NetthreadRun=true;
		ff=FFmpeg.getInstance();
		// Takes the partial wake lock first, so the CPU stays up while CameraMain loops every 50
		// ms.
		wakeAndUnlock(false);
		while(NetthreadRun){
			try{
				// Any exception here ends this thread, and the loop is not restarted.
				CameraMain(0);
				Thread.sleep(50);
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
		}
		Log.i("tcp","carmoniter net run end");
	}		

	public native int CameraWH(int w, int h);
 	private native int createTcpSocket();
 	private native void CameraMain(int id);
 	public native int createUpdSocket();
 	public native boolean sendUdp(byte[] s);
 	private native int listenClient();
 	public native boolean closeUdpSocket();
 	public native boolean closeTcpSocket();
 	private native int videoFrameRecved();
 	private native void SetNetSts(int sts);
 	public native int GetNetSts(int id);
 	private native int checkR();
 	private native int recordCmd();
 	private native int CameraTest(int id);
 	private native boolean connectServer();
}
