package com.baidu.dumate.bean

/**
 * 定时任务的重试配置（`retry`）。调用方只判断它是否存在，不读取其中字段。
 */
class SchedulerJobRetryBean
