package com.beldatra.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's location: the last one known, or the next one that the GPS or the network gives
 * after requestLocationUpdates.
 */
class GpsProvider implements LocationListener {

	private static final String TAG = "GpsProvider";
	private LocationManager mLocationManager;
	private Location mLocation;

	public GpsProvider(Context aContext) {
		mLocationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @return The location received, else the last known one, GPS first; null when there is none.
	 */
	public Location getLocation() {
		try {
			// A location once received is kept; the last known locations are read only while there
			// is none.
			if (mLocation == null) {
				mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (mLocation == null) {
				mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			SARLog.w("BeldaTraSDK", TAG + ": no location permission : " + e.getMessage());
		} catch (IllegalArgumentException e) {
			SARLog.w("BeldaTraSDK", TAG + ": " + e.getMessage());
		}
		return mLocation;
	}

	/**
	 * Reads mLocation directly. Call this only once getLocation has returned a location or an
	 * update has come.
	 */
	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public double getAccuracy() {
		return mLocation.getAccuracy();
	}

	public void requestLocationUpdates() {
		// GPS first, then network. A disabled provider is skipped, and a failure for one does not
		// stop the other.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (mLocationManager.isProviderEnabled(provider)) {
					// A minimum of 0 ms and 0 m takes every update the provider gives; updates
					// arrive on the main thread.
					mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				SARLog.w("BeldaTraSDK", TAG + ": no location permission : " + e.getMessage());
			} catch (IllegalArgumentException e) {
				SARLog.w("BeldaTraSDK", TAG + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Stops the location updates.
	 */
	public void reset() {
		// The last location stays in mLocation after this.
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location aLocation) {
		mLocation = aLocation;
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
