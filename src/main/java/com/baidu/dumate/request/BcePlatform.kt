/*
 * One constant holding this client's platform header value.
 */
package com.baidu.dumate.request

/**
 * X-Bce-Platform 请求头的取值。
 */
object BcePlatform {
    const val CAR_PHONE = "car_phone"
}
