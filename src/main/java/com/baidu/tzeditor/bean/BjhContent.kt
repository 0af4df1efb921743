package com.baidu.tzeditor.bean

/**
 * 百家号发布内容
 *
 */
class BjhContent
