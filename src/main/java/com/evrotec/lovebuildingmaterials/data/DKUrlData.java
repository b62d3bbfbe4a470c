/*
 * Extends BaseData with a data payload that holds a single login_url string.
 */
package com.evrotec.lovebuildingmaterials.data;

public class DKUrlData extends BaseData {

    public DKUrl data;

    public class DKUrl{
        public String login_url;
    }
}
