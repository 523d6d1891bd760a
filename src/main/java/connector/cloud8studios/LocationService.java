/*
 * Keeps the latest fix in a static field that Cloud8Connector reads for every request.
 * StartLocationService registers this listener with every enabled provider, each update overwrites
 * myLoc, and StopLocationService unregisters it. Both need home.homeContext to be set.
 */
package connector.cloud8studios;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import dalsalio.cloud8studios.home;

/**
 * Keeps the phone's latest location fix in myLoc while it is started. Created by home before any
 * context exists, so the LocationManager is looked up through home.homeContext on start.
 */
public class LocationService implements LocationListener {
	/** The latest fix, null until the first one. home's loading thread spins on it. */
	public static volatile Location myLoc = null;
	
	/** Registers for updates from every enabled provider of the phone. */
	public void StartLocationService() {
		LocationManager manager = GetLocationManager();
		for (String provider : manager.getProviders(true)) {
			// Zero minimum time and distance ask for every update. myLoc ends up with whichever
			// provider reported last, not the most accurate one.
			manager.requestLocationUpdates(provider, 0, 0, this);
		}
	} // End StartLocationService
	
	public void StopLocationService() {
		GetLocationManager().removeUpdates(this);
	} // End StopLocationService
	
	@Override
	public void onLocationChanged(Location location) {
		myLoc = location;
	} // End onLocationChanged
	
	private LocationManager GetLocationManager() {
		return (LocationManager)home.homeContext.getSystemService(Context.LOCATION_SERVICE);
	}
} // End LocationService
