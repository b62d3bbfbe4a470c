/*
 * Holds an unread notice count together with the list of notice entries, both reached through
 * plain getters and setters.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class HomeMessageInnerData {
    /*
     * notice_count	公告未读数
     * notice_list	Array	公告列表
     * */
    private int notice_count;
    /**
     * Typed as the concrete ArrayList, so the getter and setter both use ArrayList rather than
     * List; it stays null until something assigns it.
     */
    private ArrayList<HomeMessageDetailData> notice_list;

    public int getNotice_count() {
        return notice_count;
    }

    public void setNotice_count(int notice_count) {
        this.notice_count = notice_count;
    }

    public ArrayList<HomeMessageDetailData> getNotice_list() {
        return notice_list;
    }

    public void setNotice_list(ArrayList<HomeMessageDetailData> notice_list) {
        this.notice_list = notice_list;
    }
}
