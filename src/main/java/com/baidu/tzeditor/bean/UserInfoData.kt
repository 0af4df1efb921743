/*
 * Mutable, nullable holder for a user's id, name and avatar URL.
 */
package com.baidu.tzeditor.bean

data class UserInfoData(var uid: String?, var username: String?, var avatarUrl: String?)
