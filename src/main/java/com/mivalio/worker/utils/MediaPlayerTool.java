package com.mivalio.worker.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.mivalio.worker.R;

import java.io.IOException;

/**
 * Singleton holding two MediaPlayers. It tracks call state so alert sounds are not started while
 * the phone is ringing or in a call.
 */
public class MediaPlayerTool {

	private Context context;
	private MediaPlayer player_Call;
	private MediaPlayer player_Rob;
	public boolean isInCall = false; 
	public  int sourceid = 0;
	public  int notifyid = 0;
	public boolean isPlay=false;
	public boolean isPlay_Notify=false;
	public boolean is_Load_ok_source=false;
	public boolean is_Load_ok_Notify=false;
	
	private static MediaPlayerTool mInstance;
	
	/**
	 * The context is captured only on first creation; contexts passed by later callers are
	 * ignored.
	 */
	public static MediaPlayerTool getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MediaPlayerTool();
			mInstance.context = context;
			mInstance.initPlayer();
		}
		
		return mInstance;
	}
	
	/**
	 * Registers the call-state listener once; isInCall is updated only through it.
	 */
	public void initPlayer() {
		TelephonyManager tpm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		tpm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		
		player_Call = new MediaPlayer();
		
		player_Rob = new MediaPlayer();
	}

	public synchronized void play_Call(){
	
		if (!isInCall) {
			
			if(player_Call != null && !player_Call.isPlaying()){
				new Thread(){
					public void run() {
						super.run();
						// One worker at a time replaces the player, so the old one is always
						// released and stop_Call reaches the one that plays.
						synchronized (MediaPlayerTool.this) {
							player_Call.release();
							player_Call = MediaPlayer.create(context,
									R.raw.notification_come_on);
							// The order sound loops until stop_Call runs or a call pauses it.
							player_Call.setLooping(true);
							try {  
								player_Call.prepare();  
						    }catch (IllegalStateException ex) {  
						        ex.printStackTrace();    
						    }catch (IOException ex) {  
						        ex.printStackTrace();  
						    } 
							player_Call.start();
						}
					};
				}.start();
				
			}
		}else{
			// While a call is active, the order sound is paused instead of started.
			if (player_Call.isPlaying())
				player_Call.pause();
			
		}
	}
	
	public synchronized void play_Rob(){
		if (!isInCall) {
			
			if(player_Rob != null && !player_Rob.isPlaying()){
				new Thread(){
					public void run() {
						super.run();
						synchronized (MediaPlayerTool.this) {
							player_Rob.release();
							player_Rob = MediaPlayer.create(context,
									R.raw.notification_come_on);
						
							try {  
								player_Rob.prepare();  
						    }catch (IllegalStateException ex) {  
						        ex.printStackTrace();    
						    }catch (IOException ex) {  
						        ex.printStackTrace();  
						    } 
						
							player_Rob.start();
						}
					};
				}.start();
				
			}
		}else{
			// The rob sound does not loop. During a call it is stopped rather than paused.
			if (player_Rob.isPlaying())
				player_Rob.stop();
		}
	}
	
	//关闭语音
	public synchronized void stop_Call(){
		// After stop the player cannot start again as is; play_Call rebuilds it from the raw
		// resource. Only a playing player can be paused and stopped; any other is silent already.
		if (player_Call != null && player_Call.isPlaying()) {
			player_Call.pause();
			player_Call.stop();
		}
	}
	public synchronized void stop_Rob(){
		if (player_Rob != null && player_Rob.isPlaying()) {
			player_Rob.pause();
			player_Rob.stop();
		}
	}
	
	
	/**
	 * 
	 * @Title: wakeUpAndUnlock
	 * @Description: 强制解锁
	 * @param @param context
	 * @return void
	 */
	public static void wakeUpAndUnlock(Context context) {
		// 得到键盘锁管理器
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardLock kl = km.newKeyguardLock("unLock");
		// 解锁
		kl.disableKeyguard();
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		// 亮屏
		wl.acquire();
		// 释放
		wl.release();
	}
	
	
	/**
	 * Ringing and off-hook both mark the phone busy; only idle clears the flag.
	 */
	class MyPhoneStateListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE://电话空闲
				isInCall = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK://接通电话
				isInCall = true;
				break;
			case TelephonyManager.CALL_STATE_RINGING://响铃
				isInCall = true;
				break;

			default:
				break;
			}
		}
		
	}
	
	//-----------------------------------振动--------------------------------------------//
	 
	/* 
     * 设置震动
     * @param activity 
     * @param milliseconds 
     */  
    public void Vibrate(final Activity activity, long milliseconds) {  
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);  
        vib.vibrate(milliseconds);  
    }   
	  
    /* 
     * 按模式震动
     * @param activity 
     * @param pattern 
     * {停止 开启 停止 开启} 
     * @param isRepeat 
     * 是否重复震动
     */  
    public void Vibrate(final Activity activity, long[] pattern,boolean isRepeat) {  
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);  
        // Repeat index 1 restarts from the pattern's second element, the first "on" period; -1
        // plays the pattern once.
        vib.vibrate(pattern, isRepeat?1:-1);   
    }  
	
	/**
	 * Releases both players; the next getInstance builds a new tool with the caller's context.
	 */
	public synchronized void onDestory() {
		if (player_Call != null) {
			player_Call.release();
			player_Call=null;
		}

		if (player_Rob != null) {
			player_Rob.release();
			player_Rob=null;
		}
		mInstance = null;
	}
}
