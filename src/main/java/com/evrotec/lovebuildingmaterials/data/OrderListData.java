package com.evrotec.lovebuildingmaterials.data;

/**
 * Envelope whose data uses the layout described for OrderListDetailData.
 */
public class OrderListData extends BaseData {
    /*
    * data	Object	订单列表详细
            order_list	Array	订单列表(如order_list数组是空的，则表示没数据)
            order_count	Int	订单条数
            cancel_order_reason	Array	取消订单的原因*/
    private OrderListDetailData data;

    public OrderListDetailData getData() {
        return data;
    }

    public void setData(OrderListDetailData data) {
        this.data = data;
    }
}
