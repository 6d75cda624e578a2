/*
 * Keeps one lazily created instance holding an 8-byte drive command: carRL writes the turn byte
 * and carSpeedCtl writes the speed byte, reporting whether the command changed. init starts a
 * thread that only sleeps in 400 ms steps.
 */
package www.glinkwin.com.carrmoniter;

import android.util.Log;

public class DriverCtrl implements Runnable{
	private static DriverCtrl singleton = null;
	private byte cardir;
	private byte CAR=1;
	private byte AIR=2;
	//indices into driverCmd
	private byte speed=0;
	private byte turn_rl=1;
	private byte car_type=2;
	private byte carPower=-2;
	private byte driver_type=CAR;
	public byte[] driverCmd = new byte[8];
	private DriverCtrl(){
		Log.i("driver", "DriverCtrl new cmd.");
	}
	static public DriverCtrl getInstance(Net nt){//the Net argument is not used
		if(singleton == null){
			singleton =  new DriverCtrl();
		}
		return singleton;
	}
	public void init(){
		new Thread(this).start();
	}
	public void sendCtrlCmd(){

	}
	public void carRL(byte dir){
		driverCmd[turn_rl]=dir;
	}
	//returns 1 when the speed command changed or P is -100, otherwise 0
	byte carSpeedCtl(byte P){
		boolean new_ctrl;
		// -100 reports a change without writing driverCmd or carPower.
		if(P==-100){
			new_ctrl=true;
		}else if(AIR==driver_type){
			new_ctrl=false;
		}else if(carPower!=P){
			driverCmd[speed]=P;
			carPower=P;
			new_ctrl=true;
		}else{
			new_ctrl = false;
		}
		return (byte) (new_ctrl?1:0);
	}
	@Override
	public void run() {
		while(true){
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
