/*
 * Fetches this app's own PackageInfo and uses its install and update timestamps to tell whether
 * the app has been updated since first install.
 */
package com.baidu.dumate.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

object PackageInfoUtils {

    fun getPackageInfo(context: Context): PackageInfo? {
        val packageManager = context.applicationContext.packageManager ?: return null
        var packageInfo: PackageInfo? = null
        val packageName: String = context.applicationContext.getPackageName()
        // API 33 and later take the PackageInfoFlags overload, while older levels use the
        // int-flags overload; both request no extra flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                packageInfo = packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        } else {
            try {
                packageInfo = packageManager.getPackageInfo(
                    packageName,
                    0
                )
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        }

        // Null when the package name is not found or when the package manager is unavailable.
        return packageInfo
    }

    fun isUpdated(context: Context): Boolean {
        val packageInfo = getPackageInfo(context) ?: return false
        // True once any update has changed lastUpdateTime away from firstInstallTime; false when
        // package info cannot be read.
        return packageInfo.lastUpdateTime != packageInfo.firstInstallTime
    }

}
