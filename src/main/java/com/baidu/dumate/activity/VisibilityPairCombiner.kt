/*
 * Pairs the two flags in order, growth first and contest second.
 */
package com.baidu.dumate.activity

internal suspend fun combineVisibility(growthEnabled: Boolean, contestEnabled: Boolean): Pair<Boolean, Boolean> {
    return growthEnabled to contestEnabled
}
