package com.evrotec.lovebuildingmaterials.data;

/**
 * One line of an offline payment account (title: value, e.g. 开户行：...). A row made with
 * typeSpace 1 is a blank divider between accounts, built by the app, not sent by the server.
 */
public class PayDescribeOffline {
    public String title;
    public String value;
    public int typeSpace;

    public PayDescribeOffline(int typeSpace) {
        this.typeSpace = typeSpace;
    }
}
