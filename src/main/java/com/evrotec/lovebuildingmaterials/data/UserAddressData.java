package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

/**
 * Serializable, with only String, int and boolean fields. Longitude and latitude are strings, so
 * any parsing is left to the callers.
 */
public class UserAddressData implements Serializable {
    public int is_default;//是否默认地址
    public int address_type;//地址类型
    public String address_id;
    public String address_name;//地址别名
    public String address_number;
    public String address_type_name;//地址类型名称
    public String province;
    public String province_name;//省份名称
    public String city;//城市ID
    public String city_name;//城市名称
    public String district;//地区ID
    public String district_name;//地区名称
    public String address;//详细地址
    public String consignee;//收货人
    public String mobile;//收货人手机号
    public String adcode;//区域编码
    public String longitude;//经度
    public String latitude;//纬度
    public boolean isDelete;
}
