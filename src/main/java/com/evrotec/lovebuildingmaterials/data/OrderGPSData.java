package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class OrderGPSData extends BaseData {
    public OrderGPSDataInfo data;

    /**
     * int flags use 1 for yes and stay 0 when absent.
     */
    public class OrderGPSDataInfo {
        public int allow_review; //	是否允许评价 1是
        public TruckInfoBean truck_info; //	车辆信息
        public int is_end; //	订单是否已收货 1是,0
        public PointBean address_location_info; //收货地轨迹点
        /**
         * Past track points; the delivery point is held apart in address_location_info.
         */
        public List<PointBean> point_list; //历史轨迹点列表
        public double distance; //位置
        public int truck_review_star; //车辆评星
    }

    public class TruckInfoBean {
        public String driver_name; //	司机
        public String driver_pic; //	司机图片
        public String truck_type; //	车辆类型
        public String driver_score; //	司机评分
        public String load_weight; //	载重
        public String gps_update_time;//	gps获取时间
        public String axle_number; //	轴数
        public String remark; //	备注
        public String province; //	省份
        public String review_count; //	评论数量
        public String gps_vkey; //	车牌key
        public int truck_id; //	车辆ID
        public String driver_mobile; //	手机号
        public String gps_vid; //	车牌id
        public String emission_grade; //	排放等级
        public String truck_height; //	车子高度
        public String truck_length; //	车子长度
        public String truck_number; //	车牌
        public String truck_weight; //	车子总重
        /**
         * state is a string code to be compared against the listed values, not an enum.
         */
        public String state; //	状态:Stopped_Overdue=停留超时 Stopped=停留 Stopping=停留(无动力) Running=行驶
        public int driver_star; //	司机星级
        public String truck_width; //	车子宽度;
    }

    public class PointBean {
        /**
         * float keeps about seven significant digits, e.g. a longitude near 120 is stored in steps
         * of about 0.0000076 degrees.
         */
        public float lat; //纬度
        public float lng; //经度
    }
}
