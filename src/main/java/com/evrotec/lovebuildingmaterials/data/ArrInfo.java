/*
 * Public id, name and title_name triple, all assigned together by the single constructor.
 */
package com.evrotec.lovebuildingmaterials.data;

public class ArrInfo {
    public String id;
    public String name;
    public String title_name;

    public ArrInfo(String id, String name, String title_name) {
        this.id = id;
        this.name = name;
        this.title_name = title_name;
    }
}
