// Stand-in for Baidu location (not served here): locates once from the device's last known
// position (LocationManager) and names its city with the device's Geocoder, on a worker thread,
// then tells the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * This stub ignores the option, so scan span, accuracy mode and coordinate type have no effect
     * and start() locates once. Baidu's LocationClient applies them, locating again at each scan
     * span when one is set.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        new Thread(() -> {
            final BDLocation location = locate();
            new Handler(Looper.getMainLooper()).post(() -> {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    if (started) {
                        listener.onReceiveLocation(location);
                    }
                }
            });
        }).start();
    }

    public void stop() {
        started = false;
    }

    @SuppressWarnings("MissingPermission")
    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, null);
        }
        if (!Geocoder.isPresent()) {
            return new BDLocation(BDLocation.TypeServerError, null);
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
                return new BDLocation(BDLocation.TypeServerError, null);
            }
            return new BDLocation(BDLocation.TypeLocated, addresses.get(0).getLocality());
        } catch (IOException e) {
            return new BDLocation(BDLocation.TypeNetWorkException, null);
        }
    }
}
