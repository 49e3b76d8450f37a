/*
 * Tracks the device position through the GPS and network providers and keeps the latest latitude
 * and longitude as strings in the private shared preferences file "location_data". onResume
 * registers the listener and picks a starting location, but only while needGeoUpdate is still
 * true. The first listener callback that reaches onLocation stores a fix that has moved far
 * enough, clears needGeoUpdate and unregisters, so later onResume calls do nothing.
 * locationManager is assigned only in initLoacations, which onPause and the listener rely on.
 * Subclasses turn the stored strings into a Bundle through buildLocationBundle.
 */
package com.zenbenex.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public abstract class LocationHandler {
    protected static final String TAG = "LocationHandler";
    private static final String LATITUDE_TAG = "latitude_tag";
    private static final String LONGITUDE_TAG = "longitude_tag";
    /**
     * Fixes closer than this many meters to the current location count as the same place in isSame
     * and are not saved.
     */
    private static final int MIN_DISTANCE_DELATA_METERS = 10;
    /**
     * Passed to requestLocationUpdates as the minimum distance in meters between updates;
     * LOACATION_UPDATE_TIME is the minimum time in milliseconds.
     */
    private static final int LOCATION_DISTANCE = 500;
    private static final int LOACATION_UPDATE_TIME = 10000;
    private LocationManager locationManager;
    private Context context;
    private Location location;
    /**
     * Cleared by the first onLocation call; after that onResume no longer registers the listener.
     */
    private boolean needGeoUpdate = true;

    public LocationHandler(Context context) {
        this.context = context;
    }

    public void onResume() {
        if (needGeoUpdate) {
            initLoacations();
        }
    }

    /**
     * Registers the listener with each enabled provider, then takes the GPS last known fix,
     * falling back to the network one. If neither exists, this.location keeps whatever value it
     * already had.
     */
    private void initLoacations() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOACATION_UPDATE_TIME, LOCATION_DISTANCE, locationListener);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOACATION_UPDATE_TIME, LOCATION_DISTANCE, locationListener);
        }
        checkEnabled();

        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (location != null) {
            // Stored coordinates take precedence over the last known fix
            String latitude = loadLatitude();
            String longtitude = loadLongitude();
            if (latitude != null && longtitude != null) {
                // The copy keeps the fix's other data, and only its coordinates are replaced with
                // the stored ones.
                this.location = new Location(location);
                this.location.setLatitude(Double.valueOf(latitude));
                this.location.setLongitude(Double.valueOf(longtitude));
            } else {
                // No coordinates are stored yet, so this fix becomes the saved one.
                saveLocationData(location);
                this.location = location;
            }
        }

    }

    public void onPause() {
        locationManager.removeUpdates(locationListener);
    }


    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        public void onProviderDisabled(String provider) {
            checkEnabled();
        }

        public void onProviderEnabled(String provider) {
            checkEnabled();
            Log.e("onProviderEnabled", provider + " " + locationManager.getLastKnownLocation(provider));
            // The last known fix may be null; onLocation then saves nothing but still ends
            // listening.
            onLocation(locationManager.getLastKnownLocation(provider));
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                String status_ = "Status: " + String.valueOf(status);
                Log.i(TAG, "tvStatusGPS " + status_);
            } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                String status_ = "Status: " + String.valueOf(status);

                Log.i(TAG, "tvStatusNet " + status_);
            }
        }
    };

    /**
     * Stores the fix only when it is non-null and at least 10 m from the current one; with no
     * current location, isSame returns false and the fix is taken. needGeoUpdate is cleared and
     * the listener removed in every case, so one callback ends tracking.
     */
    protected void onLocation(Location location) {
        if (location != null && !isSame(this.location, location)) {
            this.location = location;
            saveLocationData(location);
        }
        needGeoUpdate = false;
        locationManager.removeUpdates(locationListener);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("location_data", Context.MODE_PRIVATE);
    }


    private void saveLocationData(Location result_location) {
        // Coordinates are saved by string concatenation, for example 52.5 becomes "52.5", and are
        // parsed back with Double.valueOf in initLoacations. commit writes synchronously.
        getPreferences().edit().putString(LATITUDE_TAG, result_location.getLatitude() + "").putString(LONGITUDE_TAG, result_location.getLongitude() + "").commit();
    }

    private String loadLatitude() {
        return getPreferences().getString(LATITUDE_TAG, null);
    }

    private String loadLongitude() {
        return getPreferences().getString(LONGITUDE_TAG, null);
    }


    /**
     * Returns false when either location is null. Example: a distance of 7.3 m returns true, so
     * onLocation skips that fix.
     */
    private static boolean isSame(Location location, Location newLocation) {
        if (location != null && newLocation != null) {
            Log.i(TAG, "Location distance delta" + location.distanceTo(newLocation));
            return location.distanceTo(newLocation) < MIN_DISTANCE_DELATA_METERS;
        }
        return false;
    }


    private void checkEnabled() {
        String enabled = "Enabled: " + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        String enabledNet = "Enabled: " + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        Log.i(TAG, "tvEnabledGPS " + enabled);
        Log.i(TAG, "tvEnabledNet " + enabledNet);
    }

    /**
     * Reads the saved preferences, not this.location; both strings are null if nothing has been
     * saved yet.
     */
    public Bundle getLocationBundle() {
        return buildLocationBundle(loadLatitude(), loadLongitude());
    }

    protected abstract Bundle buildLocationBundle(String latitude, String longitude);
}
