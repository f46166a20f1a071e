/*
 * Holds the app's current location in one shared static LocationInfo whose fields start with
 * preset defaults. Latitude, longitude and city code are also mirrored into PreferenceUtils under
 * the keys current_latitude, current_longitude and current_city_code. Their getters reload the
 * field from a non-empty stored value, so the stored value wins over the in-memory one. Their
 * setters write to preferences only when the new value differs from what the getter returns. The
 * other fields live only in memory.
 */
package com.elnovia.qbike.utils.location;

import android.text.TextUtils;

import com.elnovia.qbike.utils.Logger;
import com.elnovia.qbike.utils.PreferenceUtils;

/**
 * 位置保存
 */
public class LocationHolder
{
    private static String className = LocationHolder.class.getName();

    /**
     * Shared by every caller; fields set through one reference are seen by all.
     */
    public static LocationInfo info = new LocationInfo();

    public static class LocationInfo
    {
        public double latitude = 31.0211665269;//纬度
        public double longitude = 121.4634665039;//经度
        public String address = "上海市闵行区示例路100号";//地址
        public String city = "上海市";//城市
        public String province = "上海市";//省份
        public String cityCode = "310112";//城市编码
        public String district = "闵行区";
        public String road = "示例路";
        public String houseNumber = "100号";

        public double getLatitude()
        {
            String oldlatitude = PreferenceUtils.getInstance().getString("current_latitude");
            // When nothing is stored, the field's default or last set value is returned; a
            // non-numeric stored string makes Double.valueOf throw NumberFormatException.
            if (!TextUtils.isEmpty(oldlatitude))
                latitude = Double.valueOf(oldlatitude);
            return latitude;
        }

        public void setLatitude(double latitude)
        {
            // The comparison goes through getLatitude, so the field is refreshed from preferences
            // first; with a stored "31.5", setLatitude(31.5) writes nothing.
            if (latitude != getLatitude())
                PreferenceUtils.getInstance().putString("current_latitude", String.valueOf(latitude));
            this.latitude = latitude;
        }

        public void setCity(String city)
        {
            this.city = city;
        }

        public double getLongitude()
        {
            String oldLongitude = PreferenceUtils.getInstance().getString("current_longitude");
            if (!TextUtils.isEmpty(oldLongitude))
                longitude = Double.valueOf(oldLongitude);
            return longitude;
        }

        public void setLongitude(double longitude)
        {
            if (longitude != getLongitude())
                PreferenceUtils.getInstance().putString("current_longitude", String.valueOf(longitude));
            this.longitude = longitude;
        }

        public void setProvince(String province)
        {
            this.province = province;
        }

        public String getCityCode()
        {
            String oldCityCode = PreferenceUtils.getInstance().getString("current_city_code");
            // Logs every read, including an empty or absent stored value.
            Logger.getInstance().log("--show--", "get citycode:"+oldCityCode);
            if (!TextUtils.isEmpty(oldCityCode))
                cityCode = oldCityCode;
            return cityCode;
        }

        public void setDistrict(String district)
        {
            this.district = district;
        }

        public String getDistrict()
        {
            // A null district is returned as an empty string.
            return district == null ? "" : district;
        }

        public void setRoad(String road) {
            this.road = road;
        }

        public void setHouseNumber(String houseNumber) {
            this.houseNumber = houseNumber;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCityCode(String cityCode) {
            Logger.getInstance().log("--show--", " set citycode:"+cityCode);
            // A null argument throws NullPointerException here before anything is stored or
            // assigned.
            if (!cityCode.equals(getCityCode()))
                PreferenceUtils.getInstance().putString("current_city_code", cityCode);
            this.cityCode = cityCode;
        }
    }
}
