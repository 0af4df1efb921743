/*
 * Pairs detail entries with an article list that may be null.
 */
package com.baidu.tzeditor.bean.bd

data class HotEventDetailsListBean(
    val list: List<HotEventDetailsBean>,
    val articles: List<HotEventArticleBean>?
)
