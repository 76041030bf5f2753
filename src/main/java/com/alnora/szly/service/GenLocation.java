package com.alnora.szly.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** Takes the location updates: keeps the last fix in GlobalParam and marks the first one. */
public class GenLocation implements LocationListener {
	public static boolean isFirstLocation = false;

	@Override
	public void onLocationChanged(Location location) {
		GlobalParam.getInstance().setLastLocation(location.getLatitude(), location.getLongitude());
		isFirstLocation = true;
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
}
