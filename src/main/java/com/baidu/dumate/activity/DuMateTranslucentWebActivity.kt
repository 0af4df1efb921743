/*
 * Declares a separate activity type that inherits all its behavior from DuMateWebActivity.
 */
package com.baidu.dumate.activity

class DuMateTranslucentWebActivity : DuMateWebActivity()
