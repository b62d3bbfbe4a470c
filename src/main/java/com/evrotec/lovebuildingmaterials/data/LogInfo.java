package com.evrotec.lovebuildingmaterials.data;

/**
 * One change of the user's points (pay_points) or balance (user_money), signed, e.g. "-30".
 */
public class LogInfo {
    public String pay_points;
    public String user_money;
    public String change_desc;
    public String change_time;
}
