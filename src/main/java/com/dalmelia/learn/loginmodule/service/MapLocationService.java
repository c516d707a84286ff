/*
 * Binding returns a MapDataBinder, and each setMapData call starts one background lookup. That
 * lookup reverse-geocodes the newest last-known fix among the enabled providers into one address.
 * The result is posted to the main looper, so MapData callbacks always run on the main thread.
 * With both a fix and an address the caller gets getMapData and then getInOrForeign; otherwise it
 * gets only getInOrForeign with LOCATION_UNKNOWN. No new location is requested, so a device with
 * no cached fix reports unknown.
 */
package com.dalmelia.learn.loginmodule.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Locates the device once through Android's location API and tells the bound screen where it is: the place
 * (getMapData) and the region (getInOrForeign: 0 unknown, 1 China, 2 abroad).
 */
public class MapLocationService extends Service {

    public static final int LOCATION_UNKNOWN = 0;
    public static final int LOCATION_CHINA = 1;
    public static final int LOCATION_FOREIGN = 2;

    /**
     * Bound to the main looper so results reach the caller on the UI thread, although the lookup
     * runs on a worker thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreate with the default locale, so place names come in the device language; it
     * is used from the worker threads.
     */
    private Geocoder mGeocoder;

    public interface MapData {
        void getMapData(double latitude, double longitude, String province, String district, String countryCode,
                        String countryName, String cityCode, String cityName);

        void getInOrForeign(int inOrForeign);
    }

    public class MapDataBinder extends Binder {
        public void setMapData(MapData mapData) {
            // Each call starts a new lookup, so a screen that calls it twice gets two sets of
            // callbacks.
            locate(mapData);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGeocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new binder on each bind; it holds no state and only gives access to locate.
        return new MapDataBinder();
    }

    private void locate(final MapData mapData) {
        // A plain thread is used because getFromLocation blocks and must stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                Location location = lastKnownLocation();
                // Geocoder.isPresent is false on devices without a geocoding backend; then place
                // stays null and the result is unknown even when there is a fix.
                if (location != null && Geocoder.isPresent()) {
                    try {
                        // Asks for at most one result and takes the first.
                        List<Address> list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (list != null && !list.isEmpty()) {
                            address = list.get(0);
                        }
                    } catch (Exception e) {
                        // A geocoder I/O error or a bad coordinate is reported as unknown rather
                        // than ending the thread.
                        address = null;
                    }
                }
                // Final copies for the inner Runnable; found is non-null whenever place is, since
                // a place is only looked up from a fix.
                final Location found = location;
                final Address place = address;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (place == null) {
                            mapData.getInOrForeign(LOCATION_UNKNOWN);
                            return;
                        }
                        // Maps Address fields in order: admin area as province, sub-locality as
                        // district, postal code as cityCode, locality as cityName; any of them may
                        // be null.
                        mapData.getMapData(found.getLatitude(), found.getLongitude(), place.getAdminArea(),
                                place.getSubLocality(), place.getCountryCode(), place.getCountryName(),
                                place.getPostalCode(), place.getLocality());
                        // The country code is compared to "CN" ignoring case; a null code counts
                        // as foreign.
                        mapData.getInOrForeign("CN".equalsIgnoreCase(place.getCountryCode()) ? LOCATION_CHINA : LOCATION_FOREIGN);
                    }
                });
            }
        }).start();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // Looks only at enabled providers and keeps the newest fix by time, e.g. gps at t=100
            // and network at t=200 give the network fix.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // Without location permission getLastKnownLocation throws, and the lookup then reports
            // unknown.
            return null;
        }
        return best;
    }
}
