/*
 * Holds one UserScoreOrCreditDetailData in data, which is public and also exposed by a getter and
 * setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class UserScoreOrCreditAllData extends BaseData {

    public UserScoreOrCreditDetailData data;

    public UserScoreOrCreditDetailData getData() {
        return data;
    }

    public void setData(UserScoreOrCreditDetailData data) {
        this.data = data;
    }
}
