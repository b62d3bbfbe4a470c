/*
 * Extends BaseData with a nullable NodeList payload in data, null by default.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * Description : 贴士标签数据模型
 */

class TipsNodeData: BaseData() {
    var data: NodeList? = null
}
