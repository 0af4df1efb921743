package com.baidu.tzeditor.bean.bd

/**
 * 下载结果数据类
 * @param url 下载url地址
 */
data class TtvDownloadBean(
    val url: String,
    val type: String
)
