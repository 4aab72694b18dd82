// Stand-in for the AMap location SDK's AMapLocation: a fix with its city data and error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String province = "", city = "", cityCode = "", district = "", adCode = "", address = "";
    private AMapException exception = new AMapException(AMapException.NO_ERROR, "success");

    public AMapLocation(String provider) {
        super(provider);
    }

    void setPlace(String province, String city, String cityCode, String district, String adCode, String address) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.adCode = adCode;
        this.address = address;
    }

    void setAMapException(AMapException exception) {
        this.exception = exception;
    }

    public AMapException getAMapException() {
        return exception;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }
}
