/*
 * Parameter map that starts with sess_key and device_id from BaseUtil and SysUtil; callers add
 * their own keys and pass it to HttpResults.
 */
package com.evrotec.lovebuildingmaterials.http;

import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.SysUtil;

import java.util.HashMap;

public class Params extends HashMap<String,String> {

    public Params() {

        put("sess_key", BaseUtil.getSesskey());
        put("device_id", SysUtil.getUUID());
    }
}
