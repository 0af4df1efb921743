/*
 * Two-valued direction flag with values Up and Down.
 */
package com.baidu.dumate.activity.camera.guide

enum class BubbleArrow { Up, Down }
