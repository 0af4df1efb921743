/*
 * Pairs a route path with a handler type name. Equality and the hash both use the two fields, so
 * registrations match only when path and handler type agree.
 */
package com.baidu.dumate.scheme

/**
 * Scheme 路由注册类
 * 用于描述 Scheme 路由与处理器的对应关系
 */
class SchemeRegistration(
    val path: String,
    val handlerType: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SchemeRegistration) return false
        return path == other.path && handlerType == other.handlerType
    }

    override fun hashCode(): Int {
        return 31 * path.hashCode() + handlerType.hashCode()
    }

    override fun toString(): String = "SchemeRegistration(path=$path, handlerType=$handlerType)"
}
