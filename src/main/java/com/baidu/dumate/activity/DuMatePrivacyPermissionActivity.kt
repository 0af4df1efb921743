/*
 * Shows a privacy and permission settings screen. Each row reports whether a runtime permission is
 * granted and opens system settings when tapped, and a switch holds an experience-improvement flag
 * that is kept in step with a server. onCreate inflates the layout, pads the title bar under a
 * transparent status bar, and binds the back button, the permission rows and the switch. onResume
 * binds the rows again, so their status text reflects changes the user made in system settings.
 * The switch state is cached in SharedPrefsStore under "dumate_privacy"/"improvement_enabled". The
 * cached value is shown first and is then replaced by the server value.
 */
package com.baidu.dumate.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.R
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.request.UserImprovementApi
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.UbcLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 隐私与权限设置页
 */
class DuMatePrivacyPermissionActivity : DuMateBaseActivity() {

    private fun applyStatusBarPadding() {
        val statusBarHeight = getStatusBarHeight()
        val titleBar = findViewById<View>(R.id.titleBar)
        // Only the top padding is set, so that the title bar content starts below the status bar.
        titleBar.setPadding(0, statusBarHeight, 0, 0)
    }

    private fun getStatusBarHeight(): Int {
        var height = 0
        // If the platform dimen is not found, the id is 0 and the height stays 0, so no padding is
        // added.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId)
        }
        return height
    }

    /**
     * 跳转到系统权限设置页，让用户在系统设置中管理应用权限
     */
    private fun openPermissionSettings() {
        // On API 30 and above, the per-app permission screen is tried first. The return stops the
        // code from also opening the details page, and any exception from startActivity falls
        // through to that page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val intent = Intent("android.settings.MANAGE_APP_PERMISSIONS")
                intent.putExtra(Intent.EXTRA_PACKAGE_NAME, packageName)
                startActivity(intent)
                return
            } catch (e: Exception) {
                // 不支持此 action 时回退到应用详情页
            }
        }
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    /**
     * 初始化体验改进开关：先从缓存读取显示，再从接口拉取最新值
     */
    private fun initExperienceSwitch() {
        val store = SharedPrefsStore.getInstance()
        val switchExperience = findViewById<Switch>(R.id.switchExperience)

        // 先显示缓存值
        val cached = store.getBoolean("dumate_privacy", "improvement_enabled", true)
        switchExperience.isChecked = cached

        // 从接口拉取最新值
        lifecycleScope.launch {
            val fetchResult = runCatching {
                withContext(Dispatchers.IO) {
                    UserImprovementApi().fetchUserImprovement()
                }
            }
            fetchResult.onSuccess { bean ->
                val active = bean.result?.active == 1
                switchExperience.isChecked = active
                store.put("dumate_privacy", "improvement_enabled", active)
            }
            fetchResult.onFailure { t ->
                Log.e("DuMatePrivacy", "get improvement failed", t)
            }

            // 只有拉取完状态后再绑定监听，防止赋初值触发切换事件
            switchExperience.setOnCheckedChangeListener { _, isChecked ->
                UbcLogger.reportJoinChangePlanSwitch(if (isChecked) "on" else "off")
                lifecycleScope.launch {
                    // Each toggle sends its own request, and the cache is written only after that
                    // request succeeds.
                    val updateResult = runCatching {
                        withContext(Dispatchers.IO) {
                            UserImprovementApi().updateUserImprovement(if (isChecked) 1 else 0)
                        }
                    }
                    if (updateResult.isSuccess) {
                        store.put("dumate_privacy", "improvement_enabled", isChecked)
                    } else {
                        Log.e("DuMatePrivacy", "set improvement failed", updateResult.exceptionOrNull())
                        ToastUtils.showToast("设置失败，请稍后重试")
                        // 回滚 UI 状态
                        switchExperience.setOnCheckedChangeListener(null)
                        switchExperience.isChecked = !isChecked
                        initExperienceSwitch()
                    }
                }
            }
        }
    }

    // 显示权限项的授权状态，点击后跳转系统设置
    private fun bindPermissionItem(
        itemViewId: Int,
        label: String,
        requiredPermission: String?,
        ubcName: String
    ) {
        val itemView = findViewById<View>(itemViewId)
        val tvTitle = itemView.findViewById<TextView>(R.id.tvPermissionTitle)
        val tvAction = itemView.findViewById<TextView>(R.id.tvPermissionAction)

        tvTitle.text = label

        // A null permission, as the clipboard row passes, always shows as not granted.
        val isGranted = requiredPermission != null &&
            ContextCompat.checkSelfPermission(this, requiredPermission) == PackageManager.PERMISSION_GRANTED

        tvAction.text = if (isGranted) "允许访问" else "去设置"

        // Every row opens the same settings page. Only the reported event name differs between
        // rows.
        itemView.setOnClickListener {
            UbcLogger.reportPrivacyPopupButton(ubcName)
            openPermissionSettings()
        }
    }

    private fun bindPermissionItems() {
        bindPermissionItem(
            R.id.itemPhotos,
            "相册",
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            },
            "option_photo"
        )
        bindPermissionItem(
            R.id.itemCamera,
            "相机",
            Manifest.permission.CAMERA,
            "option_camera"
        )
        bindPermissionItem(
            R.id.itemLocation,
            "位置",
            Manifest.permission.ACCESS_FINE_LOCATION,
            "option_location"
        )
        bindPermissionItem(
            R.id.itemMicrophone,
            "语音",
            Manifest.permission.RECORD_AUDIO,
            "option_language"
        )
        bindPermissionItem(
            R.id.itemClipboard,
            "剪切板",
            null,
            "option_cut"
        )
    }

    private fun bindBackButton() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dumate_privacy_permission)
        // The status bar is made transparent, which is why applyStatusBarPadding must run after
        // setContentView.
        window.statusBarColor = Color.TRANSPARENT
        applyStatusBarPadding()
        bindBackButton()
        bindPermissionItems()
        initExperienceSwitch()
        UbcLogger.reportPrivacyPopupDisplay()
    }

    override fun onResume() {
        super.onResume()
        // Binding again recomputes the granted state and replaces each row's click listener.
        bindPermissionItems()
    }

    companion object
}
