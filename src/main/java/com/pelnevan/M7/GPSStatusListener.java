/*
 * Forwards satellite status reports to the engine, one call per satellite, and each call carries
 * the report's total count.
 */
package com.pelnevan.M7;

import android.location.GpsSatellite;
import android.location.GpsStatus;

/**
 * Hands each satellite of a status report to the engine while satellite reading is enabled.
 */
public class GPSStatusListener implements GpsStatus.Listener {

	@Override
	public void onGpsStatusChanged(int event) {
		if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS || !PapagoJNI.m_bEnableReadSatellite) {
			return;
		}
		Iterable<GpsSatellite> satellites = PapagoJNI.locationManager.getGpsStatus(null).getSatellites();
		// Counted first so every call carries the total; with two satellites, each call gets n =
		// 2.
		int n = 0;
		for (GpsSatellite s : satellites) {
			n++;
		}
		for (GpsSatellite s : satellites) {
			// SNR, elevation and azimuth are truncated to int, and the fix flag becomes 1 or 0.
			PapagoJNI.updateGpsSatellite(n, s.getPrn(), (int) s.getSnr(), (int) s.getElevation(),
					(int) s.getAzimuth(), s.usedInFix() ? 1 : 0);
		}
	}
}
