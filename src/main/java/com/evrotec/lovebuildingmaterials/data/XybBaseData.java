/*
 * Holds several option lists, each a list of val/txt pairs, plus region_list of RegionData.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class XybBaseData extends BaseData {

    public XybBaseBean data;

    public static class XybBaseBean {
        public List<TextValBean> enterprise_property;
        public List<TextValBean> enterprise_annual_income;
        public List<TextValBean> living_status;
        public List<RegionData> region_list;
        public List<TextValBean> bank_list;
        public List<TextValBean> marriage;
        public List<TextValBean> f_relationship;
        public List<TextValBean> relationship;


    }

    /**
     * One option, pairing a val string with its txt string; either may be null.
     */
    public static class TextValBean {

        public String val;
        public String txt;
    }
}
