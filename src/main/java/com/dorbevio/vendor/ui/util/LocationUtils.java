package com.dorbevio.vendor.ui.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dorbevio.vendor.logger.LOG;

/**
 * Follows the device's position while a screen is visible, through every enabled location
 * provider, and keeps the most recent fix.
 */
public class LocationUtils implements LocationListener {

    private static final String TAG = LocationUtils.class.getName();

    private final LocationManager locationManager;
    private Location lastLocation;

    private LocationUtils(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationUtils getLocationUtils(Activity activity) {
        return new LocationUtils(activity);
    }

    /**
     * Starts the updates (call from onStart). Without location permission nothing is started and
     * the position stays unknown.
     */
    public void startLocationUpdatesOnStart() {
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 10000L, 10f, this);
            }
        } catch (SecurityException e) {
            LOG.d(TAG, "No location permission: " + e.getMessage());
        }
    }

    /**
     * Stops the updates (call from onStop).
     */
    public void stopLocationUpdatesOnStop() {
        locationManager.removeUpdates(this);
    }

    /**
     * The most recent fix known, from the updates or from any provider's last known location;
     * null when there is none or no permission.
     */
    public Location getAccurateLocation() {
        try {
            for (String provider : locationManager.getProviders(true)) {
                onLocationChanged(locationManager.getLastKnownLocation(provider));
            }
        } catch (SecurityException e) {
            LOG.d(TAG, "No location permission: " + e.getMessage());
        }
        return lastLocation;
    }

    /**
     * {latitude, longitude} of getAccurateLocation(), or null.
     */
    public double[] getAccurateLocationCoordinates() {
        Location location = getAccurateLocation();
        return location == null ? null : new double[]{location.getLatitude(), location.getLongitude()};
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && (lastLocation == null || location.getTime() >= lastLocation.getTime())) {
            lastLocation = location;
        }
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
