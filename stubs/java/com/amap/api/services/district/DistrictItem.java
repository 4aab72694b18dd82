// Stand-in for the AMap search SDK's DistrictItem: a found district or city and its centre.
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

public class DistrictItem {
    private final String name, citycode, adcode, level;
    private final LatLonPoint center;

    DistrictItem(String name, String citycode, String adcode, String level, LatLonPoint center) {
        this.name = name;
        this.citycode = citycode;
        this.adcode = adcode;
        this.level = level;
        this.center = center;
    }

    public String getName() {
        return name;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getAdcode() {
        return adcode;
    }

    /** "district", "city" or "province". */
    public String getLevel() {
        return level;
    }

    public LatLonPoint getCenter() {
        return center;
    }
}
