package com.baidu.dumate.activity.camera.guide

/** Demo 列表的纯计算逻辑 */
object DemoCounter {
    /** 总数 / 2（整除）；空列表为 0。 */
    fun halfCount(demos: List<RecognitionDemo>): Int =
        if (demos.isEmpty()) 0 else demos.size / 2
}
