package com.evrotec.lovebuildingmaterials.data.tss

import java.util.ArrayList

/*
{
	"data": {
		"brand_activity_list": [{
			"act_id": "12",
			"act_name": "活动名称1",
			"act_title": [{
				"goods_id": "12",
				"goods_name": "活动名称1",
				"thumb_path": "商品缩略图地址",
				"sales_price": "石家庄",
				"is_price_official": "8",
				"is_price": "16.0"
			}],
			"act_img": "活动图片地址"
		}]
	},
	"msg": "success",
	"code": 200
}
*/

data class Jointly(var brand_activity_list: ArrayList<JointlyBean>)
