/*
 * A process-wide singleton that runs a native video decoder on its own thread and decodes into a
 * shared RGB_565 bitmap sized from Net's fixed 640x432 dimensions. FFmpeg_ThreadStart starts a
 * decoder thread only while the static run flag is false. That thread initialises decoder 0, then
 * calls DecoderFrame in a loop and sends message 9 to the registered Handler after each decoded
 * frame. Call setActivity before frames arrive, because a null handler only gets a log line. The
 * bitmap field is replaced on a restart code, so readers should fetch it again each time and not
 * keep a copy.
 */
package www.glinkwin.com.carrmoniter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

public class FFmpeg  implements Runnable
{
	private boolean decoderInitOk=false;
	public long decodeDelayTimes=0;
	public int video_w=0;
	public int video_h=0;
	public int VGA_VideoH=352;
	public int bitmapFrameCnt=0;
	public Bitmap bitmap;
	private Handler ahandler;
	private boolean threadrun;
	static{
        System.loadLibrary("ffmpeg");  
        System.loadLibrary("net");
    }
    
    public native void setVideoWidthHeight(int w,int h);
    public native int  getNextDecodedFrame(Bitmap  bitmap);
    public native int CObjNew(int type);
	public native int CObjFree(int type);
	public native void nativeTest();
    public native String  play(String  file);
    public native int[] jniIntArray();
    public int decodeCmd=0;
    
	private static boolean run=false;

	/**
	 * Private, so getInstance is the only way to create one; the bitmap is allocated here once at
	 * the camera size.
	 */
	private  FFmpeg() 
	{
		 video_w = Net.videow;
		 video_h = Net.videoh; 
		 
		 bitmap=Bitmap.createBitmap(video_w, video_h, Bitmap.Config.RGB_565); 
	}
	
	public void setActivity(Handler h) {
		ahandler=h;
	}

	     public void FFmpeg_ThreadStart() {
		    // run is static and is never cleared in this class, so later calls start no second
		    // thread even after decoder returns.
		    if(run==false) {
		    	run=true;
		        Log.i("ffmpeg","create theradok");
		        Thread thread = new Thread(this);
			    thread.start();		    	
		    }

	}
	     
	     public static native String stringFromJNI(); 
	        private static FFmpeg singleton = null; 
		public static synchronized FFmpeg getInstance() {
     		if (singleton == null) {
	    	    	singleton = new FFmpeg(); 
    		}
         		return singleton; 
     	}
     	
     	private native int avDecoderInit();
     	private native int DecoderInit(int id);
     	private native int DecoderWidth(int id);
     	private native int DecoderHeight(int id);
     	public native int DecoderFrame(int id,byte[] buffer, Bitmap image);
     	private native int DecoderAudioEnable(int id,int enable);
     	private native int DecoderFree(int id);
     	private native int DecoderExit(int id);
     	private native void avFree();
     	/**
     	 * Always decodes into the bitmap field with a null buffer, so the native side supplies the
     	 * data itself; the loop runs while threadrun stays true.
     	 */
     	public int decoder() throws InterruptedException {
     		int iret = 0;
     		int id = 0;
     		DecoderInit(id);
			threadrun=true;
 			while(threadrun) {
				iret = DecoderFrame(id,null, bitmap);
				switch(iret) {
				case 1: //1帧解码
					if(ahandler!=null)
						ahandler.sendEmptyMessage(9);
				else Log.i("ffmpeg","mess null");
					break;
				case 0://没解码
					// Without this 25 ms pause, an idle decoder would spin on the native call.
					Thread.sleep(25);
					break;
				case -1://解码错误
					break;
				case -2://解码重启
						// The old bitmap is recycled before the new one of the same size replaces
						// it, so any code still holding the old reference must not draw it.
						bitmap.recycle();
						bitmap=Bitmap.createBitmap(video_w, video_h, Bitmap.Config.RGB_565);
					break;
				}
			}    			
 			DecoderFree(id);
 			Log.i("FFmpeg" ,"decoder exit");
     		
     		return 1;
     	}
     	
		public void run() {
			try {
				decoder();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}

}
