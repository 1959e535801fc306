/*
 * Stand-in for the Baidu location SDK's LocationClient, a device service no registry serves. The
 * place is read from system properties each time a fix is made: location.city (required; without
 * it the fix fails with TypeServerError), location.addr (defaults to the city), location.type
 * ("gps" gives TypeGpsLocation, anything else TypeNetWorkLocation). Fixes are delivered
 * synchronously on the calling thread.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void start() {
		started = true;
		deliver(locate());
	}

	public void stop() {
		started = false;
	}

	/** Returns 0 when a fix was made and delivered, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliver(locate());
		return 0;
	}

	private void deliver(BDLocation location) {
		List<BDLocationListener> snapshot;
		synchronized (listeners) {
			snapshot = new ArrayList<BDLocationListener>(listeners);
		}
		for (BDLocationListener listener : snapshot) {
			listener.onReceiveLocation(location);
		}
	}

	private static BDLocation locate() {
		BDLocation location = new BDLocation();
		String city = property("location.city");
		if (city == null) {
			location.setLocType(BDLocation.TypeServerError);
			return location;
		}
		String addr = property("location.addr");
		location.setLocType("gps".equalsIgnoreCase(property("location.type"))
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		location.setCity(city);
		location.setAddrStr(addr != null ? addr : city);
		return location;
	}

	/** A trimmed system property, or null when it is absent or blank. */
	private static String property(String key) {
		String value = System.getProperty(key);
		if (value == null) {
			return null;
		}
		value = value.trim();
		return value.length() > 0 ? value : null;
	}
}
