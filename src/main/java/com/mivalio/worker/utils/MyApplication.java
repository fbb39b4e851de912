/*
 * Application subclass that, at process start, initialises the FIR and Baidu map SDKs and builds a
 * location client with a listener. At termination it finishes the registered activities and
 * releases the cached data. Each location fix is copied into a string map and posted as message 1
 * to whatever Handler is currently in mHandler; when no handler is set, the fix is dropped.
 */
package com.mivalio.worker.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;

import im.fir.sdk.FIR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MyApplication extends Application {
	
	private static MyApplication instance;
	public static int SCREEN_WIDTH = 0;
	public static int width = 0;
	public static int height = 0;
	public static final int DEFAULT_HEIGHT = 70;	
	public static final float DEFAULT_DENSITY = 1.5f;;
	public static String DEVICE_INFO = "";
	public static float density = 0.0f; 
	private final CacheData cacheData = CacheData.getInstance();
	private static Context context;
		
	public MyLocationListener mMyLocationListener;
	public LocationClient mLocationClient;
	public Handler mHandler;
	
	/**
	 * Filled through addActivity; onTerminate finishes each activity still in the list.
	 */
	public  List<Activity> activities = new ArrayList<Activity>();    
	
	/**
	 * Returns the running application (set in onCreate), and stores the latest caller's context
	 * in a static field. Only before onCreate does it create an object of its own.
	 */
	public static MyApplication getInstance(Context context) {
		if(instance == null)
			instance = new MyApplication();
		MyApplication.context = context;
		return instance;
	}
	
	@Override
	public void onCreate() {
		FIR.init(this);
		
		super.onCreate();
		// Set after super.onCreate, so from this point getInstance returns the running
		// application.
		instance = this;
		
		SDKInitializer.initialize(this);
		
		// Only creates the client and registers the listener; no start call is made here.
		mLocationClient = new LocationClient(this.getApplicationContext()); 
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);    
	}
	
	/**
	 * 向Activity集合添加一个activity
	 * @param act
	 */
	public void addActivity(Activity act) {
		activities.add(act);
	} 
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		Tools.Clean();
		
		// Finishes every activity passed to addActivity that is still alive; MainActivity leaves
		// the list when it is destroyed.
		for (Activity act : activities) {
			act.finish();
		}
		
		cacheData.releaseCacheData();
	} 
	
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			HashMap<String, String> data = new HashMap<String, String>();
			// A handler reading msg.obj must use these exact keys: "time", "Latitude", "Longitude"
			// and "Address".
			data.put("time", location.getTime());
			data.put("Latitude", String.valueOf(location.getLatitude()));
			data.put("Longitude", String.valueOf(location.getLongitude()));
			data.put("Address", location.getAddrStr());
			// With a null mHandler the fix is discarded; otherwise the message is queued on that
			// handler's looper.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.obj = data;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}
}
