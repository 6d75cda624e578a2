/*
 * Runs a full-screen landscape viewer that draws decoded video frames and switches to a Wi-Fi
 * status background when frames stop arriving. onCreate loads the saved SSID, builds a Handler,
 * and hands it to the Net and FFmpeg singletons before startPlayThread builds the layout and a
 * PlayerView. PlayerView's background thread ticks every 200 ms and posts message 1. The handler
 * counts those ticks in framedelay, and a message 9 resets the count. onDraw reads framedelay to
 * choose between the video frame and the background. A popup lists scanned SSIDs, and the chosen
 * one is saved to the "rcar_ssid" preferences and to WIFI.curWifiSSID.
 */
package www.glinkwin.com.carrmoniter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UIActivity extends Activity {
	/**
	 * Set true in onCreate and onResume, and cleared by onStop, onDestroy and the overridden
	 * finish.
	 */
	public static boolean isrun=false;
	 public static final String WIFI_CONFIG = "cardc_wifi_config";
	static public boolean uiactok=false;
	private Net net;
	private PlayerView playerView;
	private LocalService ls;
	private FFmpeg ff;
	private Handler handler;
	private int updatecnt;
	private TextView txtTitle;
	/**
	 * Volatile because PlayerView's background thread polls it to know when to stop looping.
	 */
	private volatile boolean threadRun=false;
	private String titlestr;
	private String delaystr;
	static public int ui_keydown=0;
	private static int apprun;
	private ImageButton wifiBtn=null;
	/**
	 * Frame-age counter in steps of 200 per tick: below 1200 (24*50) the video is drawn, and 1200
	 * or more means the background screen is drawn.
	 */
	private int framedelay=0;
	private boolean fristFrame=false;
	private String rcarssid=null;
	/**
	 * Points at the most recently created instance; onCreate sets it.
	 */
	public static UIActivity uiactive_ins=null;
	private PopupWindow PopSettingWindow;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		Log.i("ui", "carmoniter ondestroy");
		super.onDestroy();
		// Ends this screen's redraw thread; a recreated activity starts its own.
		threadRun=false;
		if(isrun){
			isrun=false;
			
		}
	}

	/**
	 * Does not call super.finish(), so the activity is not destroyed; the whole task is sent to
	 * the back and stays alive.
	 */
	public void finish(){
		isrun=false;
		Log.i("ui","finish");
		moveTaskToBack(true);
	}

	/**
	 * Brings this activity's task back to the front, which reverses moveTaskToBack.
	 */
	@SuppressLint("NewApi")
	public void resume(){
		ActivityManager am=(ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		am.moveTaskToFront(this.getTaskId(), 0);
	}
	@Override
	protected void onResume() {
		isrun=true;
		super.onResume();
		Log.i("ui","resume");
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(isrun) {
			isrun = false;
		}
	}

	/**
	 * The Net and FFmpeg objects are given this same handler in onCreate.
	 */
	public Handler getHandler(){
		return handler;
	}


	private void startPlayThread(){
		DisplayMetrics dm = new DisplayMetrics();
		int retry_cnt=0;

		// Wait until the screen reports landscape size, or give up after 50 tries
		while (true) {
			//DisplayMetrics 获取屏幕大小
			Log.i("test", "startPlayThread");
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			if (dm.widthPixels > dm.heightPixels) {
				break;
			}
			retry_cnt++;
			if(retry_cnt>50)
				break;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Runs on the UI thread from onCreate, after hideStatusBar has requested FEATURE_NO_TITLE,
		// which must come before setContentView.
		setContentView(R.layout.playview);
		wifiBtn=findViewById(R.id.imageButton1);
		// The icon variant shows whether an SSID was saved: btns when none was saved, btn
		// otherwise.
		if(rcarssid==null)
			wifiBtn.setBackgroundDrawable(getResources().getDrawable(R.raw.btns));
		else
			wifiBtn.setBackgroundDrawable(getResources().getDrawable(R.raw.btn));
		if ( wifiBtn!= null) {
			wifiBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initsettingwindow();
				}
			});
		}
		// The PlayerView is sized from the metrics measured above, which may still be portrait if
		// all 51 checks failed; index 0 puts it behind the layout's other children.
		playerView=new PlayerView(this,dm.widthPixels,dm.heightPixels);
		RelativeLayout rlayout=findViewById(R.id.viewVideo);
		rlayout.addView(playerView,0);
		playerView.setContext(this);
		playerView.play();
		Log.i("ui","play..");
	}

		@SuppressLint("NewApi")
		private List<String> getData(){
			List<String> data = new ArrayList<String>();

			WIFI wifi = WIFI.getInstance();
			wifi.startScan();
			String[] ssid=wifi.setSSIDList();
			for (int i=0;i<ssid.length;i++)
				data.add(ssid[i]);

			return data;
		}
	private void initsettingwindow(){
		// A new popup, list and adapter are built on every button click.
		View Setting_view = getLayoutInflater().inflate(R.layout.ssid_list, null,false);
		ListView listView=Setting_view.findViewById(R.id.ssidList);
		//获取数据
		List data=getData();
		//得到适配器对象
		ArrayAdapter arrayAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,data);
		//放置适配器对象
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The same prefs file and key that onCreate reads, so the choice survives
				// restarts; commit writes synchronously.
				SharedPreferences   sharedata=UIActivity.this.getSharedPreferences("rcar_ssid", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor =sharedata.edit();//取得编辑器
				editor.putString("ssid", ((TextView) view).getText().toString());//向SharedPreferences当中写入数据
				editor.commit();
				// Updates the live SSID too, so the choice takes effect without waiting for a
				// restart.
				WIFI.curWifiSSID = ((TextView) view).getText().toString();
				PopSettingWindow.dismiss();
				if(WIFI.curWifiSSID ==null)
					wifiBtn.setBackgroundDrawable(getResources().getDrawable(R.raw.btns));
				else
					wifiBtn.setBackgroundDrawable(getResources().getDrawable(R.raw.btn));
			}
		});


		// The popup is 350 px wide and full height, and focusable so it takes touch and key
		// events.
		PopSettingWindow = new PopupWindow(Setting_view,350, ViewGroup.LayoutParams.MATCH_PARENT,true);
		// A fully transparent background is set so the popup's own window has a background
		// drawable while still showing nothing.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		PopSettingWindow.setBackgroundDrawable(dw);
		// A touch on the popup's root view, outside anything that consumes it, closes the popup.
		Setting_view.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v,MotionEvent event){
				if(PopSettingWindow!=null && PopSettingWindow.isShowing()){
					PopSettingWindow.dismiss();
				}
				// Returning false lets the event keep propagating to other handlers.
				return false;
			}
		});
		// Anchored on the root view at the right edge, 40 px down.
		PopSettingWindow.showAtLocation(this.findViewById(R.id.imageButton1).getRootView(), Gravity.RIGHT, 0, 40);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        pm.resolveActivity(intent, 0);
        
		isrun=true;
		// A null result means no SSID was ever chosen, which drives the btns icon.
		SharedPreferences share=getSharedPreferences("rcar_ssid", Context.MODE_PRIVATE);
		rcarssid =share.getString("ssid",null);

		uiactive_ins=this;
		Log.i("main", "carmoniter onCreate..");
		uiactok=false;
		threadRun=true;
		hideStatusBar();
		updatecnt=0;
		fristFrame=false;
		// Starts at the threshold, so the background screen shows until the first message 9
		// arrives.
		framedelay=24*50;
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				// Message 9 resets the counter and redraws, which shows the video frame.
				if(msg.what==9){
					framedelay=0;
					playerView.postInvalidate();
				}else if(msg.what==8){
				}else if(msg.what==10){
					Log.i("net","handleMessage");
				}else if(msg.what==1){

					// Each tick (message 1) adds 200, so after a reset, six ticks with no new
					// message 9 bring 0 to 1200, about 1.2 s at the thread's 200 ms interval.
					if(framedelay<24*50)
				        framedelay+=200;
					// On reaching exactly 1200, the value jumps to 1400 and a redraw is forced,
					// switching to the background; from then on the thread sends no ticks.
					if(framedelay==24*50){
						framedelay=1400;
						playerView.postInvalidate();
					}
			 	}
			}
		};

		net=Net.getInstance();
		net.netInit(this, this.getIntent());
		ff=FFmpeg.getInstance();
		ff.FFmpeg_ThreadStart();
		// The handler is given to both singletons so they can post messages into this activity.
		ff.setActivity(handler);
		net.setActivity(handler);
		WIFI.getInstance();
		WIFI.curWifiSSID = rcarssid;
		startPlayThread();
	}
	/**
	 * Scans the running process list for a process named after this package whose importance is
	 * IMPORTANCE_FOREGROUND; it returns false if the list is null or no process matches.
	 */
	public boolean isAppOnForeground() {  
        // Returns a list of application processes that are running on the  
        // device  
          
        ActivityManager activityManager = (ActivityManager) getApplicationContext()  
                .getSystemService(Context.ACTIVITY_SERVICE);  
          
        String packageName = getApplicationContext().getPackageName();  
          
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
                .getRunningAppProcesses();  
        if (appProcesses == null)  
            return false;  
          
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            // The name of the process that this object is associated with.  
            if (appProcess.processName.equals(packageName)   
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {              	
                return true;  
            }  
        }  
        return false;  
    } 
	/**
	 * Must run before setContentView: requestWindowFeature throws if the content has already been
	 * set.
	 */
	private void hideStatusBar(){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			int flag= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			Window curWindow=this.getWindow();
			curWindow.setFlags(flag, flag);
	}
	public void moveBack(){
		moveTaskToBack(true);
		
	}

//定义画图类
    class PlayerView extends View implements Runnable {
    	/**
    	 * Refers to the FFmpeg object's shared bitmap, which onDraw reads directly.
    	 */
    	private Bitmap bitmap;     	
    	int displayWidth;
    	int displayHeight;
    	private Bitmap bgBitmap;   	
    	private Bitmap lineBitmap;
    	private Bitmap nobgBitmap;
    	private boolean showmessage=false;
    	Paint p;           			
    	float scaleh,scalew;
    	private Thread thread;
    	private UIActivity playerActivity;

    	/**
    	 * The scale factors are computed at construction, so a later change in screen size is not
    	 * picked up.
    	 */
    	public PlayerView(Context context,int DisplayWidth,int DisplayHeight) {
    	    super(context);
    	    displayWidth=DisplayWidth;
    		displayHeight=DisplayHeight;
    	    newsize(DisplayWidth,DisplayHeight);
    	}

    	public void newsize(int DisplayWidth,int DisplayHeight)
    	{
    		Log.i("play",String.format("screen w:%d,h:%d",DisplayWidth,DisplayHeight));
    		p=new Paint();    			
    		// Maps video pixels onto the screen; for example, a 640x480 video on a 1280x720 screen
    		// gives scalew 2.0 and scaleh 1.5.
    		scaleh=(float)DisplayHeight/ff.video_h;
    		scalew=(float)displayWidth/ff.video_w;
    		Log.i("play",String.format("scale w:%f,h:%f",scalew,scaleh));
    	}
    	
    	 public void setContext(UIActivity uiActivity) { 
    		 playerActivity=uiActivity;
         }
        
        public void play(){
        	Resources myRes=getResources();
        	InputStream myFile=myRes.openRawResource(R.raw.av_bg640);
	    	lineBitmap=BitmapFactory.decodeStream(myFile);
	    	float hw=(float)displayWidth/displayHeight;
	    	InputStream bgFile=myRes.openRawResource(R.raw.bg640);
    		bgBitmap=BitmapFactory.decodeStream(bgFile);
	    	InputStream nobgFile=myRes.openRawResource(R.raw.bg640no);
    		nobgBitmap=BitmapFactory.decodeStream(nobgFile);
	    	try {
	    		myFile.close();
	    		bgFile.close();
	    		nobgFile.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	// The shared bitmap is cleared to all-zero transparent pixels before the redraw thread
	    	// starts.
	    	bitmap = ff.bitmap;
	    	bitmap.eraseColor(0);
	    	
        	thread = new Thread(this);
        	thread.start();

        }
        /**
         * Goes through the overridden finish, so the task is moved back rather than destroyed.
         */
        public void exitPlayview(){
        	  Log.i("play", "carmoniter   exitPlayview");
        	  playerActivity.finish();
        }
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        	// All drawing after this call is in video coordinates, so full-size background bitmaps
        	// and frames fill the screen.
        	canvas.scale(scalew, scaleh);	
        	// In video mode the Wi-Fi button is hidden, and lineBitmap is drawn over the current
        	// frame.
        	if(framedelay<24*50) {
        		if(wifiBtn.getVisibility()==View.VISIBLE)
        			wifiBtn.setVisibility(View.INVISIBLE);
        		canvas.drawBitmap(ff.bitmap, 0, 0,p);
	        	canvas.drawBitmap(lineBitmap, 0, 0,p);
        	}else{
        		// showmessage records which link state was last drawn; the run loop compares it
        		// with Net.wifiLinked to detect a change.
        		if(Net.wifiLinked) {
        			showmessage = true;
        			canvas.drawBitmap(bgBitmap, 0, 0, p);
        		}else{
        			showmessage =false;
        			canvas.drawBitmap(nobgBitmap, 0, 0, p);
        		}
        		// Visibility is changed only when it differs, to avoid needless layout updates on
        		// every draw.
        		if(wifiBtn.getVisibility()==View.INVISIBLE)
        			wifiBtn.setVisibility(View.VISIBLE);
        	}
        }
        
        public void run() {
			while(threadRun) {
		        try {
		        	// Redraws the background only when the link state changed since the last draw.
		        	if(showmessage != Net.wifiLinked)
		        		this.postInvalidate();
		        	Thread.sleep(200);
					// Ticks are sent only in video mode; the handler performs the counting on the
					// UI thread.
					if(framedelay<24*50) {
						UIActivity.this.handler.sendEmptyMessage(1);
					}
		        } catch (InterruptedException e) {
		        	Log.i("play", "carmoniter  thread inteer");
		        	// Restores the interrupt flag that sleep cleared; the loop itself ends only
		        	// when threadRun becomes false.
		        	Thread.currentThread().interrupt();
		        }
			}
        }
    }
}
