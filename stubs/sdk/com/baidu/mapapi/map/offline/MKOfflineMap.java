// Stand-in for Baidu Map SDK's MKOfflineMap: records the downloads started; nothing is downloaded.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.os.Handler;
import android.os.Looper;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;

	// city name -> id, learnt from reverse-geocoding results
	private static final Map<String, Integer> CITIES = new HashMap<String, Integer>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<Integer> started = new HashSet<Integer>();
	private MKOfflineMapListener listener;

	/** Not in the real SDK: called by the GeoCoder stand-in for each city it resolves. */
	public static void addCity(String cityName, int cityID) {
		CITIES.put(cityName, cityID);
	}

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	/** Null for a city no reverse-geocoding result has named. */
	public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
		Integer id = CITIES.get(cityName);
		if (id == null) {
			return null;
		}
		MKOLSearchRecord record = new MKOLSearchRecord();
		record.cityID = id;
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		list.add(record);
		return list;
	}

	public boolean start(final int cityID) {
		started.add(cityID);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
			}
		});
		return true;
	}

	public boolean pause(int cityID) {
		return started.remove(cityID);
	}

	/** An element (ratio 0) for a started city, else null. */
	public MKOLUpdateElement getUpdateInfo(int cityID) {
		if (!started.contains(cityID)) {
			return null;
		}
		MKOLUpdateElement element = new MKOLUpdateElement();
		for (Map.Entry<String, Integer> e : CITIES.entrySet()) {
			if (e.getValue() == cityID) {
				element.cityName = e.getKey();
			}
		}
		return element;
	}

	public void destroy() {
		listener = null;
	}
}
