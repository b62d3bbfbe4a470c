/*
 * Mutable after-sale record that links order, goods, reason and type ids to a numeric status, its
 * display text and attached media.
 */
package com.evrotec.lovebuildingmaterials.data

class SaleAfterInfo(var order_afs_id: String, var order_goods_id: String,
                    var order_id: String, var reason_id: String,
                    var remark: String, var status: Int,var status_txt: String,
                    var type_id: String,
                    var user_id: String, var vou_list: List<ImageVideoBean>)
