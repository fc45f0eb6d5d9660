// Stand-in for the location SDK's client: start() reports the position from the "baidu.lat"/"baidu.lon" settings.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		final BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("baidu.lat", "31.2304")),
				Double.parseDouble(System.getProperty("baidu.lon", "121.4737")));
		for (final BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (started) {
						l.onReceiveLocation(location);
					}
				}
			});
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}
}
