package com.baidu.dumate.module.signin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The sign-in day of the device clock, as yyyyMMdd (ASCII digits whatever the locale). */
object SignInDateProvider {
    fun currentDate(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
}
