/*
 * Summarises one store in a cart confirmation: a checked flag, the store name, a goods count, and
 * name and id lists that start empty rather than null. Its two methods turn those lists into a
 * short display string and a comma-separated id string.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopCartConfimBean {
    public boolean isChecked;
    public String store_name;
    public int goodsCount;
    public List<String> goodsNames = new ArrayList<>();
    public List<String> goodsIds = new ArrayList<>();

    /**
     * 获取店铺前两个商品名称
     */
    public String getGoodsNameTwo() {
        StringBuffer sb = new StringBuffer();

        // Example: names [A, B, C] give "A,B等", [A, B] gives "A,B" and [A] gives "A". Lists longer
        // than two still show only the first two names.
        if (goodsNames.size() <= 0) {
            return "";
        } else if (goodsNames.size() == 1) {
            sb.append(goodsNames.get(0));
            return sb.toString();
        } else if (goodsNames.size() == 2) {
            sb.append(goodsNames.get(0)).append(",").append(goodsNames.get(1));
            return sb.toString();
        } else {
            sb.append(goodsNames.get(0)).append(",").append(goodsNames.get(1)).append("等");
            return sb.toString();
        }
    }

    public String getGoodsIds() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < goodsIds.size(); i++) {
            // The separator depends on whether anything has been written yet, so ids [3, 5] give
            // "3,5". If the first id is empty, the next id starts without a leading comma.
            if (TextUtils.isEmpty(sb)) {
                sb.append(goodsIds.get(i));
            } else {
                sb.append(",").append(goodsIds.get(i));
            }
        }
        return sb.toString();
    }
}
