/*
 * Immutable snapshot of one location fix: coordinates, accuracy radius, coordinate system and fix
 * type, plus optional address parts, any of which may be null.
 */
package com.baidu.dumate.location

/**
 * 位置信息
 */
data class LocationInfo(
    /** 纬度 */
    val latitude: Double,
    /** 经度 */
    val longitude: Double,
    /** 定位精度半径 */
    val radius: Float,
    /** 坐标系类型 */
    val coorType: String?,
    /** 定位类型 */
    val locType: Int,
    /** 详细地址 */
    val address: String?,
    /** 省份 */
    val province: String?,
    /** 城市 */
    val city: String?,
    /** 区县 */
    val district: String?,
    /** 街道 */
    val street: String?,
    /** 位置描述 */
    val locationDescribe: String?
) {
    /**
     * Prints every field in declaration order under the label Location instead of the class name;
     * null fields print as null.
     */
    override fun toString(): String =
        "Location(latitude=$latitude, longitude=$longitude, radius=$radius, coorType=$coorType, " +
            "locType=$locType, address=$address, province=$province, city=$city, district=$district, " +
            "street=$street, locationDescribe=$locationDescribe)"
}
