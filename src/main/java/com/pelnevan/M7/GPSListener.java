/*
 * Copies each location fix into PapagoJNI's static fields and then reports status 2; provider
 * status changes go straight to UpdateGPSStatus.
 */
package com.pelnevan.M7;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class GPSListener implements LocationListener {

	GPSListener() {

	}

	@Override
	public void onLocationChanged(Location location) {
		PapagoJNI.location = location;

		// Degrees are scaled to millionths and truncated, so 25.033964 becomes 25033964.
		PapagoJNI.latitude = (int) (location.getLatitude() * 1000000);
		PapagoJNI.longitude = (int) (location.getLongitude() * 1000000);
		PapagoJNI.utctime = location.getTime();

		if (location.hasBearing()) {
			PapagoJNI.angle = (int) location.getBearing();
		}

		if (location.hasAltitude()) {
			PapagoJNI.altitude = (int) location.getAltitude();
		}

		if (location.hasSpeed()) {
			// Metres per second times 3.6 gives km/h, so 10 m/s becomes 36. Values that the fix
			// lacks keep their previous setting.
			PapagoJNI.speedkm = (int) (location.getSpeed() * 3.6);
		}

		if (location.hasAccuracy()) {
			PapagoJNI.accuracy = (int) location.getAccuracy();
		}

		PapagoJNI.UpdateGPSStatus(2);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		PapagoJNI.UpdateGPSStatus(status);
	}
}
