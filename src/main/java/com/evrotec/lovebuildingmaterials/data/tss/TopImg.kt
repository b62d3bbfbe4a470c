package com.evrotec.lovebuildingmaterials.data.tss

/*
            {
	"data": {
		"index_banner_url": "..."
	},
	"msg": "success",
	"code": 200
}*/

class TopImg {
    /**
     * Sits under "data" in the response and defaults to empty, not null.
     */
    var index_banner_url: String = ""
}
