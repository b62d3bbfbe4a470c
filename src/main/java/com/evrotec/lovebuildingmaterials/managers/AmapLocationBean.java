/*
 * Plain holder for a saved location fix, filled by Gson from the string AmapManager stores. Fields
 * match JSON keys by name, so a key missing from the string leaves the field null, 0 or 0L.
 */
package com.evrotec.lovebuildingmaterials.managers;

public class AmapLocationBean { //定位信息类
    public String city;
    public String locationType;
    public String address;
    public String citycode;
    public String speed;
    public String altitude;
    public String street;//街道
    public String road;//道路
    public long time;
    public String aoiname;
    public String lon;//经度
    public String number;//门牌号
    public String lat;//纬度
    public String bearing;
    public String district;//区，县信息
    public String provider;
    public String floor;
    public String country;
    public String adcode;
    public String locationDetail;
    public String province;//省份
    public String poiid;
    public String poiname;
    public String description;
    public int errorCode;
    public String errorInfo;
}
