/*
 * Groups the type_list and reason_list LableBean option lists with one SaleAfterInfo record.
 */
package com.evrotec.lovebuildingmaterials.data

import java.util.ArrayList

class OrderSaleAfterInfo(var type_list:ArrayList<LableBean>,var reason_list:ArrayList<LableBean>,var order_afs_info:SaleAfterInfo)
