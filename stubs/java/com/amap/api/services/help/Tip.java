// Stand-in for the AMap search SDK's Tip: one input suggestion.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/**
 * Lacks the SDK's getPoiID and getAddress.
 */
public class Tip {
    private final String name, district, adcode;
    private final LatLonPoint point;

    Tip(String name, String district, String adcode, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.adcode = adcode;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdcode() {
        return adcode;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    @Override
    public String toString() {
        return name;
    }
}
