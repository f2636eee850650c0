package stubs;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the GpsStatus API that a device still gives an old-target app and Robolectric
 * refuses: listeners are accepted, and sendSatelliteStatus hands a report to them as
 * GPS_EVENT_SATELLITE_STATUS, which getGpsStatus then answers with.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

	private final Set<GpsStatus.Listener> m_listeners = new CopyOnWriteArraySet<GpsStatus.Listener>();
	private GnssStatus m_status = new GnssStatus.Builder().build();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		m_listeners.add(listener);
		return true;
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		// The argument is ignored and a new GpsStatus with a first-fix time of 0 is returned on
		// each call, whereas Android fills and returns a non-null argument.
		return GpsStatus.create(m_status, 0);
	}

	public void sendSatelliteStatus(GnssStatus status) {
		m_status = status;
		for (GpsStatus.Listener listener : m_listeners) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
