/*
 * Extends BaseData with a payload holding one popup advert of type HomeNewData.HomeCommBean.
 */
package com.evrotec.lovebuildingmaterials.data;

public class HomeDialogMessageData extends BaseData {

    public HomeMessageDataData data;

    public class HomeMessageDataData {
        public HomeNewData.HomeCommBean popup_ad_info;
    }
}
