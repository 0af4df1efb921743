package com.baidu.dumate.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's secondary pages (settings, login, previews, camera, files, schedules).
 */
open class DuMateBaseActivity : AppCompatActivity()
