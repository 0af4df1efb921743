/*
 * Factory singleton that builds a brand-new SegmentHelper on every call, so no two callers share
 * an instance.
 */
package com.baidu.dumate.activity

internal object SegmentHelperFactory : () -> com.baidu.dumate.activity.camera.SegmentHelper {
    override fun invoke(): com.baidu.dumate.activity.camera.SegmentHelper {
        return com.baidu.dumate.activity.camera.SegmentHelper()
    }
}
