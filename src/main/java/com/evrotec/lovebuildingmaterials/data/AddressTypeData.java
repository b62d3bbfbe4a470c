/*
 * Response wrapper whose public data field nests a list of address types, each an integer id
 * paired with a display name.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class AddressTypeData extends BaseData {
    public TypeBeanInfo data;

    public static class TypeBeanInfo {
        public List<TypeBean> type_list;
    }

    public static class TypeBean {
        public int type_id;
        public String type_name;
    }
}
