/*
 * Holds an access key pair with its expiration text and security token; no field has a default.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

data class Credentials(
    var AccessKeyId: String,
    var AccessKeySecret: String,
    var Expiration: String,
    var SecurityToken: String
)
