// Stand-in for the Baidu Location SDK's client (Baidu Location SDK, not served). start() answers
// once, on the main thread, with Android's last known location (GPS first, then network); without
// one, or without the permission, the answer is a failed location (TypeNone).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption locOption;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * Empty in this stub, so locating works whatever is passed; the Baidu SDK records the user's
     * privacy consent here and will not locate until it is given.
     */
    public static void setAgreePrivacy(boolean agree) {
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption option) {
        this.locOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        BDLocation result = lastKnown();
        // The option from setLocOption is never read: one answer per start() in WGS-84, where the
        // SDK keeps reporting at the option's scan interval in the coordinate type it names.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                return;
            }
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(result);
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            try {
                Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gps != null) {
                    return from(gps, BDLocation.TypeGpsLocation);
                }
                Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (network != null) {
                    return from(network, BDLocation.TypeNetWorkLocation);
                }
            } catch (SecurityException e) {
                // No location permission: a failed location.
            }
        }
        return new BDLocation(BDLocation.TypeNone, 0, 0, 0f, null);
    }

    private static BDLocation from(Location location, int type) {
        return new BDLocation(type, location.getLatitude(), location.getLongitude(), location.getAccuracy(), "wgs84");
    }
}
