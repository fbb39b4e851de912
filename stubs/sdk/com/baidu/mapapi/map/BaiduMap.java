// Stand-in for Baidu Map SDK's BaiduMap: keeps the map state; nothing is drawn.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	// the real map opens on Beijing
	private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
	private OnMapStatusChangeListener listener;
	private InfoWindow infoWindow;
	private MyLocationData locationData;

	BaiduMap() {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.listener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Applies at once without notifying the listener. */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = update.status;
		status = new MapStatus(s.target != null ? s.target : status.target,
				Float.isNaN(s.zoom) ? status.zoom : s.zoom);
	}

	/** Applies at once, then reports onMapStatusChangeFinish on the main looper. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		animateMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** Not in the real SDK: the overlays added since the last clear(). */
	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	/** Not in the real SDK: the info window shown since the last clear(). */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}
}
