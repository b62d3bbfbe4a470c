/*
 * Holds a selected total plus per-item maximum and minimum limits for rebar.
 */
package com.evrotec.lovebuildingmaterials.data;

public class CustomInfoBean {

    public int selected;//用户当前已选一共选择了多少斤钢筋
    public int max;//钢筋单个可选最大值
    public int min;//钢筋单个可选最小值

}
