/*
 * Holds a GradeBean and a SaleRankBean list for each of agent and proprietary, through read-only
 * references.
 */
package com.evrotec.lovebuildingmaterials.data

import java.util.ArrayList

class DealerInfo(val agent:GradeBean,val agent_list:ArrayList<SaleRankBean>,
                 val proprietary:GradeBean,val proprietary_list:ArrayList<SaleRankBean>)
