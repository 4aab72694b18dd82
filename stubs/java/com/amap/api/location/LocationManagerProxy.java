// Stand-in for the AMap location SDK 1.x's LocationManagerProxy: a device that is where a setting says.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StubPlaces;

import java.util.HashMap;
import java.util.Map;

/**
 * The position is System property "stub.location" ("lat,lng"; any other non-empty value, e.g.
 * "off", means no fix and error code 12), else the app's Constant.GDHK (read by reflection). Each
 * requestLocationData gives one fix, posted to the main looper, unless the listener was removed
 * or the proxy destroyed first (the device does not move, so no further fixes come). City data
 * come from the nearest place of the AMap stand-in's place table.
 */
public class LocationManagerProxy {
    public static final String GPS_PROVIDER = "gps";
    public static final String NETWORK_PROVIDER = "lbs";
    public static final String LOCATION_PROPERTY = "stub.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Object> requests = new HashMap<AMapLocationListener, Object>();
    private boolean destroyed;
    private boolean gpsEnabled = true;

    private LocationManagerProxy() {
    }

    /** A new proxy each time, so one caller's destroy() leaves the others running. */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * The flag is stored but never read in this stub, so it changes nothing here, unlike the AMap
     * SDK, where it switches GPS use on or off.
     */
    public void setGpsEnable(boolean enabled) {
        gpsEnabled = enabled;
    }

    /**
     * minTime and minDistance are ignored, and only one fix is posted, while the AMap SDK keeps
     * sending updates at the minTime interval unless minTime is -1.
     */
    public void requestLocationData(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        if (destroyed || listener == null) {
            return;
        }
        final Object token = new Object();
        requests.put(listener, token);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && requests.get(listener) == token) {
                    listener.onLocationChanged(currentFix(provider));
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        requests.remove(listener);
    }

    public void destroy() {
        destroyed = true;
        requests.clear();
    }

    /** Where the device is now, as a fix. */
    public static AMapLocation currentFix(String provider) {
        AMapLocation loc = new AMapLocation(provider == null ? NETWORK_PROVIDER : provider);
        loc.setTime(System.currentTimeMillis());
        double[] pos = position();
        if (pos == null) {
            loc.setAMapException(new AMapException(AMapException.ERROR_NO_FIX, "定位失败"));
            return loc;
        }
        loc.setLatitude(pos[0]);
        loc.setLongitude(pos[1]);
        loc.setAccuracy(30f);
        StubPlaces.Place p = StubPlaces.nearest(pos[0], pos[1]);
        if (p != null) {
            loc.setPlace(p.province, p.city, p.cityCode, p.district, p.adCode, p.region() + p.township);
        }
        return loc;
    }

    private static double[] position() {
        String s = System.getProperty(LOCATION_PROPERTY);
        if (s != null && s.trim().length() > 0) {
            String[] f = s.split(",");
            try {
                return f.length == 2 ? new double[]{Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())} : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        try {
            Object gdhk = Class.forName("com.raltator.jobnowchina.model.Constant").getField("GDHK").get(null);
            com.amap.api.maps.model.LatLng p = (com.amap.api.maps.model.LatLng) gdhk;
            return new double[]{p.latitude, p.longitude};
        } catch (Exception e) {
            return null;
        }
    }
}
