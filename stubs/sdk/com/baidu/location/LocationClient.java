// Stand-in for Baidu Location SDK's LocationClient: fixes come from android.location.LocationManager.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

public class LocationClient {

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable deliverLast = new Runnable() {
		@Override
		public void run() {
			Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null) {
				last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (last != null) {
				deliver(last);
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Ignores the stored option and passes every GPS and network change on. The Baidu SDK locates
	 * once when scanSpan is below 1000 ms, and otherwise every scanSpan ms.
	 */
	public void start() {
		started = true;
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, updates, Looper.getMainLooper());
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, updates, Looper.getMainLooper());
		handler.post(deliverLast);
	}

	public void stop() {
		started = false;
		manager.removeUpdates(updates);
		handler.removeCallbacks(deliverLast);
	}

	/** Posts one fix from the last known position; 1 when the client is not started (as the real SDK). */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(deliverLast);
		return 0;
	}

	public boolean isStarted() {
		return started;
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		// Coordinates stay as Android gives them, while the SDK converts them to the option's
		// coorType.
		BDLocation fix = new BDLocation(location,
				SDKInitializer.getAddress(location.getLatitude(), location.getLongitude()));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
