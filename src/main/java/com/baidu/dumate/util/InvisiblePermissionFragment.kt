/*
 * Runs a runtime permission request from inside a fragment. requestPermissions drops permissions
 * that are already granted and reports success at once when none remain. Otherwise it launches the
 * system dialog, first going through the options' onRetry callback when any permission needs a
 * rationale. While the dialog is up, an optional banner with the caller's title and subtitle
 * slides in over the activity content. The result handler checks the pending list, dismisses the
 * banner, reports onResult(true) or onDenied with the denied names, and clears the request state,
 * so one request should finish before the next one starts.
 */
package com.baidu.dumate.util

import android.content.pm.PackageManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.baidu.dumate.R

/**
 * 承载权限申请的透明 Fragment
 */
class InvisiblePermissionFragment : Fragment() {
    private var permissionRequest: PermissionRequestOptions? = null
    private var pendingPermissions: List<String> = emptyList()
    private var bannerView: View? = null

    /**
     * Initialized as a property so registration happens before the fragment is created, which
     * registerForActivityResult requires.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            onPermissionResult(result)
        }

    fun requestPermissions(permissions: Array<String>, builder: PermissionRequestOptions) {
        this.permissionRequest = builder

        val context = requireContext()
        val needRequest = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }

        if (needRequest.isEmpty()) {
            builder.onResult(true)
            return
        }

        // Deferred so the rationale path can launch it later through onRetry. The banner appears
        // only when both title and subtitle are non-empty.
        val launchRequest = {
            if (!builder.title.isNullOrEmpty() && !builder.subtitle.isNullOrEmpty()) {
                showBanner(builder.title.orEmpty(), builder.subtitle.orEmpty())
            }
            pendingPermissions = needRequest
            permissionLauncher.launch(needRequest.toTypedArray())
        }

        // If onRetry never invokes its continuation, no dialog is launched and permissionRequest
        // stays set until the next call replaces it.
        if (needRequest.any { shouldShowRequestPermissionRationale(it) }) {
            builder.onRetry(needRequest) { launchRequest() }
        } else {
            launchRequest()
        }
    }

    private fun showBanner(title: String, subtitle: String) {
        val activity = activity ?: return
        val root = activity.findViewById<ViewGroup>(android.R.id.content)

        val banner = LayoutInflater.from(activity)
            .inflate(R.layout.view_permission_banner, root, false)
        banner.findViewById<TextView>(R.id.tvBannerTitle).text = title
        banner.findViewById<TextView>(R.id.tvBannerSubtitle).text = subtitle

        // 处理状态栏 inset
        banner.applyStatusBarInset()
        bannerView = banner
        root.addView(banner)
        // Posted so the banner's height is measured before the start offset is computed from it.
        banner.post { banner.animateIn() }
    }

    private fun dismissBanner() {
        bannerView?.let { banner ->
            banner.animate()
                .translationY(-banner.height.toFloat() - 200f)
                .setDuration(250)
                .withEndAction { banner.removeFromParent() }
                .start()
        }
        bannerView = null
    }

    private fun onPermissionResult(map: Map<String, Boolean>) {
        val request = permissionRequest ?: return

        // A permission missing from the result map counts as denied, and an empty pending list is
        // never treated as all granted.
        val deniedList = pendingPermissions.filter { map[it] != true }
        val allGranted = pendingPermissions.isNotEmpty() && deniedList.isEmpty()
        dismissBanner()

        if (allGranted) {
            request.onResult(true)
        } else {
            request.onDenied(deniedList)
        }

        permissionRequest = null
        pendingPermissions = emptyList()
    }

    private fun View.removeFromParent() {
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun View.applyStatusBarInset() {
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top

            // The cast relies on the banner having been inflated against the content root. The top
            // margin becomes the status bar height plus 12 px, e.g. 24 + 12 = 36.
            val lp = layoutParams as FrameLayout.LayoutParams
            lp.topMargin = statusBarHeight + 12
            layoutParams = lp
            Log.d("PermissionHelper", "状态栏高度：$statusBarHeight")
            insets
        }
    }

    private fun View.animateIn() {
        ViewCompat.requestApplyInsets(this)
        translationY = -height.toFloat() - 200f
        animate().translationY(0f).setDuration(300).start()
    }
}
