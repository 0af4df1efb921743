package com.baidu.dumate.bean

/**
 * 会话文件列表中的一项（SessionFileParser 解析得到），path 必有，其余字段可缺。
 */
data class SessionFileBean(
    val id: String?,
    val name: String?,
    val path: String,
    val size: Long?,
    val updatedAt: Long?,
    val downloadUrl: String?,
    val previewUrl: String?
)
