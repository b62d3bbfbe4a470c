package com.evrotec.lovebuildingmaterials.data.tss

/*
* 下单时间*/
data class TruckDate(
    var date_list:ArrayList<TruckDateBean>
)
