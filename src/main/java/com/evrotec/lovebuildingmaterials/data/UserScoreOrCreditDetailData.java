/*
 * Holds a user's points, credit amount and its deadline, a log count and the log list. Amounts and
 * dates are strings. log_count is an int stored apart from log_list, so nothing here keeps the two
 * in step. Every field is public, so the getters and setters are optional paths to the same state,
 * and pay_points_withdrawal_money has no accessors at all.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class UserScoreOrCreditDetailData {
    public String user_pay_points;//积分
    public int log_count;//条数
    public String user_money_amount;//额度
    public String user_money_dead_line;//额度到期时间
    public String pay_points_withdrawal_money;//积分兑换

    public String getUser_money_amount() {
        return user_money_amount;
    }

    public String getUser_money_dead_line() {
        return user_money_dead_line;
    }

    public void setUser_money_dead_line(String user_money_dead_line) {
        this.user_money_dead_line = user_money_dead_line;
    }

    public void setUser_money_amount(String user_money_amount) {
        this.user_money_amount = user_money_amount;
    }

    public String getUser_pay_points() {
        return user_pay_points;
    }

    public void setUser_pay_points(String user_pay_points) {
        this.user_pay_points = user_pay_points;
    }

    public int getLog_count() {
        return log_count;
    }

    public void setLog_count(int log_count) {
        this.log_count = log_count;
    }

    public ArrayList<LogInfo> log_list;

    /**
     * Returns the stored list itself, so callers that modify it change this object.
     */
    public ArrayList<LogInfo> getLog_list() {
        return log_list;
    }

    public void setLog_list(ArrayList<LogInfo> log_list) {
        this.log_list = log_list;
    }
}
