/*
 * Models bank transfer order details: the transfer record with its payment images, a list of
 * remark tags, and note fragments that getTips joins into one HTML string.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.text.TextUtils;

import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.List;

public class OrderPaperData extends BaseData {
    public OrderPaperInfo data;

    public class OrderPaperInfo {
        public OrderBankTransferInfo order_bank_transfer_info;
        public List<String> remark_tag;
        public List<FixTextBean> bank_transfer_note;

        /**
         * Keeps only fragments whose type is text, wraps coloured ones in a font tag, then turns
         * each literal backslash-n into <br />. For example, plain Pay backslash-n now followed by
         * red soon gives Pay<br />now<font color='red'>soon</font>. bank_transfer_note must not be
         * null, or the loop throws.
         */
        public String getTips() {
            StringBuffer sb = new StringBuffer();
            for (FixTextBean item : bank_transfer_note) {
                if (!TextUtils.equals(item.type, "text")) {
                    continue;
                }
                if (TextUtils.isEmpty(item.color)) {
                    sb.append(StringUtils.checkStr(item.text));
                } else {
                    sb.append("<font color='").append(item.color).append("'>").append(StringUtils.checkStr(item.text)).append("</font>");
                }
            }
            return sb.toString().replace("\\n", "<br />");
        }
    }

    public class OrderBankTransferInfo {
        public String id;
        public String order_id;
        public String user_remark;
        public String checker_remark;
        public int status;
        public String type; //传include的订单状态
        public List<String> pay_img_list;
    }

    public class FixTextBean {
        public String color;
        public String type;
        public String text;
    }
}
