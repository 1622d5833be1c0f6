/*
 * Stand-in for the Baidu location SDK's LocationClient (no location service here).
 * requestLocation gives the registered listeners, on the main thread, the latitude, longitude
 * and city of System properties "fenrara.lat", "fenrara.lng" and "fenrara.city" (defaults:
 * Beijing).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
	}

	public int requestLocation() {
		final BDLocation l = new BDLocation();
		l.latitude = Double.parseDouble(System.getProperty("fenrara.lat", "39.915"));
		l.longitude = Double.parseDouble(System.getProperty("fenrara.lng", "116.404"));
		l.city = System.getProperty("fenrara.city", "北京市");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(l);
				}
			}
		});
		return 0;
	}
}
