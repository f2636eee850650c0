/*
 * Feeds simulated fixes, provider status changes and satellite reports through the shadowed
 * LocationManager. Checks the exact updateLocationInfo and updateGpsSatellite lines the engine
 * logged.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import stubs.ShadowGpsLocationManager;

public class GpsTest extends AppTest {

	static void fix(double latitude, double longitude, float speed, float bearing) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		// A negative bearing leaves the location with no bearing at all.
		if (bearing >= 0) {
			location.setBearing(bearing);
		}
		shadowOf(PapagoJNI.locationManager).simulateLocation(location);
		// Idling delivers the posted listener call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fixReachesTheEngine() {
		start();
		fix(25.033964, 121.565, 10, 90);
		// Degrees become millionths, so 25.033964 becomes 25033964, and 10 m/s becomes 36, the
		// speed times 3.6.
		assertTrue(engineGot("updateLocationInfo 65 lat=25033964 lon=121565000 speed=36 angle=90"));
		fix(25.5, 121.5, 20, -1);
		// With no bearing, the engine still gets 90, the previous angle.
		assertTrue(engineGot("updateLocationInfo 65 lat=25500000 lon=121500000 speed=72 angle=90"));
	}

	@Test
	public void statusAndSatellites() {
		start();
		fix(25.5, 121.5, 20, 90);
		PapagoJNI.gpsListener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		// Going out of service resets position, speed and angle to 0.
		assertTrue(engineGot("updateLocationInfo 0 lat=0 lon=0 speed=0 angle=0"));
		PapagoJNI.gpsListener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		assertTrue(engineGot("updateLocationInfo 86 lat=0 lon=0 speed=0 angle=0"));

		ShadowGpsLocationManager device = Shadow.extract(PapagoJNI.locationManager);
		GnssStatus report = new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 40, 30, 120, false, false, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 20, 60, 270, false, false, false, false, 0, false, 0)
				.build();
		device.sendSatelliteStatus(report);
		// Satellites are ignored until EnableGpsSatellite(1).
		assertFalse(engineGot("updateGpsSatellite 2 7 40 30 120 1"));
		PapagoJNI.EnableGpsSatellite(1);
		device.sendSatelliteStatus(report);
		assertTrue(engineGot("updateGpsSatellite 2 7 40 30 120 1"));
		// Each call carries the total of 2, then the PRN, SNR, elevation, azimuth and used-in-fix
		// flag.
		assertTrue(engineGot("updateGpsSatellite 2 9 20 60 270 0"));
		PapagoJNI.EnableGpsSatellite(0);
		// Clearing the log means the last check sees only the report sent after disabling.
		ShadowLog.clear();
		device.sendSatelliteStatus(report);
		assertFalse(engineGot("updateGpsSatellite 2 7 40 30 120 1"));
	}
}
