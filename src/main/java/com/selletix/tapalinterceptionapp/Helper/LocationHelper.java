/*
 * Keeps one Location and fills it from two sources: the newest last-known fix of the GPS and
 * network providers, read at construction and again whenever the stored fix is null, and a live
 * update started by requestLocation(). A live update overwrites the stored fix and unregisters the
 * listener. A missing LocationManager or a missing permission is logged, never thrown, and simply
 * leaves the fix null.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

/**
 * Device location through LocationManager. The constructor takes the last known fix of the GPS and
 * network providers at once, so a fix is available right after construction (also from a Service).
 * requestLocation() asks the providers for a fresh fix, which replaces the stored one when it arrives.
 * getLocation() is null and getLatitude()/getLongitude() are 0.0 while there is no fix.
 */
public class LocationHelper implements LocationListener {

    private final Context context;
    private final LocationManager locationManager;
    private Location location;

    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        readLastKnownLocation();
    }

    private void readLastKnownLocation() {
        if (locationManager == null) {
            return;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                // The newer fix by time wins. For example, GPS at time 1000 and network at 2000
                // keeps the network fix.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.d("LocationHelper", "last known location of " + provider + ": " + e);
            }
        }
    }

    public Location getLocation() {
        if (location == null) {
            // Retries the providers so a fix that appeared after construction is still found.
            readLastKnownLocation();
        }
        return location;
    }

    public double getLatitude() {
        Location current = getLocation();
        // 0.0 with no fix cannot be told apart from a real zero coordinate, so callers check
        // getLocation() first.
        return current != null ? current.getLatitude() : 0.0;
    }

    public double getLongitude() {
        Location current = getLocation();
        return current != null ? current.getLongitude() : 0.0;
    }

    /** Asks every enabled provider for a fresh fix; the first one that arrives is kept. */
    public void requestLocation() {
        if (locationManager == null) {
            return;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    // Zero time and distance ask for the next fix as soon as possible. The main
                    // looper lets this be called from any thread, with callbacks on the main
                    // thread.
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.d("LocationHelper", "location updates of " + provider + ": " + e);
            }
        }
    }

    /** Dialog that leads to the system location settings. */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // This dialog needs an activity context to show and to start the settings screen.
                context.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // The new fix replaces the stored one whatever its time or provider.
        location = newLocation;
        try {
            // One listener serves both providers, so this stops GPS and network updates together.
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            Log.d("LocationHelper", "remove updates: " + e);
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
