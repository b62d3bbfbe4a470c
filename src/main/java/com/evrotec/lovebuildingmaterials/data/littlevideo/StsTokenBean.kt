/*
 * Wraps an STS token reply; credentials is null unless the reply sets it.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

class StsTokenBean {
    var credentials: Credentials? = null
}
