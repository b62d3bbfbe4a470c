/*
 * Turns the Node list into one HTML string by joining only the "text" nodes in order.
 */
package com.evrotec.lovebuildingmaterials.data

import java.util.ArrayList

class NodeList {
    var node_list: List<Node> = ArrayList()

    /**
     * 将[Node]拼装成一个Html格式字符串
     */
    val nodeStr: String
        get() {
            val nodeStrBuild = StringBuffer()
            for (node in node_list) {
                if ("text" != node.type) {
                    continue
                }

                //带颜色字符串加Html标签<font/>然后拼接
                if (null == node.color || node.color.isEmpty()) {
                    nodeStrBuild.append(node.text)
                } else {
                    // Example: color "#f00" and text "Due" give <font color='#f00'>Due</font>.
                    nodeStrBuild.append("<font color='").append(node.color).append("'>").append(node.text).append("</font>")
                }
            }
            // Replaces the two-character sequence backslash n, not a real newline, with <br />.
            return nodeStrBuild.toString().replace("\\n", "<br />")
        }
}
