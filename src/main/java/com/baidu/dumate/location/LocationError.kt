package com.baidu.dumate.location

/**
 * Ways a location request can end without a result.
 */
enum class LocationError {
    /** 权限拒绝 */
    PERMISSION_DENIED,

    /** 定位超时 */
    TIMEOUT,

    /** 定位失败 */
    LOCATE_FAIL
}
