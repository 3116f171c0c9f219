/*
 * Holds one place as a serializable object: a text address, plus latitude and longitude kept as
 * strings, all readable only through getters.
 */
package com.cytano.youhuobusiness.bean;

import com.cytano.youhuobusiness.bean.base.BaseModel;

/**
 * 地点；经纬度为文本
 */
public class Address extends BaseModel {

    private String address;
    private String lat;
    private String lng;

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
