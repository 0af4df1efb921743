package com.baidu.tzeditor.bean

/**
 * @description    分享内容的实体类
 */
class ShareInfo {
}
