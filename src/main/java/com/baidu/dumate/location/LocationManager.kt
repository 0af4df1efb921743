/*
 * Gets one device location for a page, first taking the user through the location permission flow
 * and reporting each step to analytics. requestLocation checks the fine grant and earlier request
 * marks, then requestPermissions asks the system. A grant leads to startLocating; a denial leads
 * to requestLocationWithRationale, which creates an explanation dialog and watches the page
 * lifecycle to retry after the user returns from settings. startLocating runs a single fix with a
 * 15 second timeout, and a per-request atomic flag lets only one of success, LOCATE_FAIL or
 * TIMEOUT be delivered.
 */
package com.baidu.dumate.location

import android.Manifest
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.util.PermissionDialogHelper
import com.baidu.dumate.util.askPermissions
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds no per-request state: every flag, observer, dialog and client lives in locals of the call
 * that made it, so separate requests do not share them.
 */
object LocationManager {

    private const val TAG = "LocationManager"

    /** 定位请求超时时间（毫秒） */
    private const val LOCATION_TIMEOUT_MS = 15000L

    /**
     * Lifecycle callback for the settings dialog. It acts only on a resume after the user tapped
     * confirm. It removes its observer first so later resumes cannot start a second locate, closes
     * the dialog if still open, and re-checks fine permission, since the user may or may not have
     * granted it in settings.
     */
    private fun onSettingsReturned(
        jumpedToSettings: AtomicBoolean,
        detach: () -> Unit,
        dialog: Dialog?,
        activity: FragmentActivity,
        onSuccess: (LocationInfo) -> Unit,
        onError: ((LocationError) -> Unit)?,
        sessionId: String,
        traceId: String,
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        // Adding the observer to an already resumed page delivers a catch-up ON_RESUME at once;
        // the flag check below keeps that from being taken as a return from settings.
        if (event != Lifecycle.Event.ON_RESUME) {
            return
        }
        if (!jumpedToSettings.get()) {
            return
        }

        detach()

        dialog?.takeIf { it.isShowing }?.dismiss()

        if (hasFineLocationPermission(activity)) {
            startLocating(onSuccess, onError, sessionId, traceId)
        } else {
            onError?.invoke(LocationError.PERMISSION_DENIED)
        }
    }

    private fun onLocationTimeout(
        finished: AtomicBoolean,
        onError: ((LocationError) -> Unit)?,
        locationClient: LocationClient
    ) {
        // The timeout competes with the listener for this flag; if a result already won, the
        // timeout does nothing.
        if (!finished.compareAndSet(false, true)) {
            return
        }

        // runCatching means a throwing stop still lets the TIMEOUT callback run.
        runCatching { locationClient.stop() }
        AppLogger.w(TAG, "location timeout after $LOCATION_TIMEOUT_MS" + "ms")
        onError?.invoke(LocationError.TIMEOUT)
    }

    /** 定位所需的精确与粗略定位权限 */
    private val PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Built afresh for every client in startLocating, so a change here applies to the next
     * request.
     */
    private fun createLocationOption(): LocationClientOption {
        return LocationClientOption().apply {
            // 高精度模式
            locationMode = LocationClientOption.LocationMode.Hight_Accuracy
            // 坐标系：国测局加密
            setCoorType("gcj02")
            // 单次定位
            scanSpan = 0
            // 返回地址信息
            setIsNeedAddress(true)
            // 返回位置语义描述
            setIsNeedLocationDescribe(true)
            // 不需要方向
            setNeedDeviceDirect(false)
            // 关闭定位通知
            setLocationNotify(false)
            // 忽略杀进程
            setIgnoreKillProcess(true)
            // 不需要 POI 列表
            setIsNeedLocationPoiList(false)
            // 不忽略缓存异常
            SetIgnoreCacheException(false)
            // 开启 GNSS
            setOpenGnss(true)
            // 不需要海拔高度
            setIsNeedAltitude(false)
        }
    }

    /**
     * 发起单次定位请求。
     *
     * 未授予精确定位权限，且精确与粗略定位权限均未请求过时，上报系统定位弹窗曝光。
     *
     * @param activity 发起请求的页面
     * @param onSuccess 定位成功回调，参数为定位结果
     * @param onError 定位失败回调，参数为失败原因；为 null 时错误不透传
     * @param sessionId 会话 ID
     * @param traceId 追踪 ID
     */
    fun requestLocation(
        activity: FragmentActivity,
        onSuccess: (LocationInfo) -> Unit,
        onError: ((LocationError) -> Unit)?,
        sessionId: String,
        traceId: String
    ) {
        // Runs in the page's lifecycle scope, so the check and the permission request are
        // cancelled along with the page.
        activity.lifecycleScope.launch {
            val hasFine = hasFineLocationPermission(activity)
            // Marks are written only by the result handlers in requestPermissions; either mark
            // counts as already asked.
            val hasRequested = PermissionDialogHelper.isPermissionRequested(
                activity, Manifest.permission.ACCESS_FINE_LOCATION
            ) || PermissionDialogHelper.isPermissionRequested(
                activity, Manifest.permission.ACCESS_COARSE_LOCATION
            )
            // Example: a fresh install with no marks and no fine grant reports popup_show; a later
            // call after a denial finds the marks and skips it.
            if (!hasFine && !hasRequested) {
                // 首次请求：上报 popup_show
                DumateUbcManager.reportSystemLocationPopupShow()
            }
            requestPermissions(activity, onSuccess, onError, sessionId, traceId)
        }
    }

    /**
     * 检查精确定位权限是否已授予。
     */
    private fun hasFineLocationPermission(activity: FragmentActivity): Boolean {
        return ContextCompat.checkSelfPermission(
            activity, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 区分「仅本次允许」和「始终允许」：
     * 系统 fine_location AppOp 在用户选「仅本次」时为 MODE_FOREGROUND(4)。
     * API<30 无此细分。
     */
    private fun isFineLocationAppOpAllowed(context: Context): Boolean {
        // Below API 30 this returns false, so the analytics label there is location_allow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        // Any exception from the app-ops call is treated as false.
        return runCatching {
            val appOp = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
                ?: return false
            appOp.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_FINE_LOCATION,
                android.os.Process.myUid(),
                context.packageName
            ) == AppOpsManager.MODE_FOREGROUND
        }.getOrDefault(false)
    }

    /**
     * Only these four result types count as a fix; any other code the listener receives becomes
     * LOCATE_FAIL.
     */
    private fun isSuccessLocType(locType: Int): Boolean {
        return locType == BDLocation.TypeGpsLocation
            || locType == BDLocation.TypeNetWorkLocation
            || locType == BDLocation.TypeOffLineLocation
            || locType == BDLocation.TypeCacheLocation
    }

    private fun requestPermissions(
        activity: FragmentActivity,
        onSuccess: (LocationInfo) -> Unit,
        onError: ((LocationError) -> Unit)?,
        sessionId: String,
        traceId: String
    ) {
        // Both permissions are requested together, but later checks look only at fine location.
        activity.askPermissions(*PERMISSIONS) {
            setTitleAndSubtitle("申请定位权限说明", "请授权位置信息，用于本地化服务推荐")

            // startLocating runs after this result whether or not every permission was granted;
            // with coarse granted and fine refused, locating still starts but no button event or
            // marks are written here.
            doOnResult { isAllGranted ->
                if (isAllGranted) {
                    val allow = if (isFineLocationAppOpAllowed(activity)) "location_allowonce" else "location_allow"
                    DumateUbcManager.reportSystemLocationButton(allow)
                    // Marks are written in a coroutine, so they may land after locating has
                    // started; requestLocation reads them only on a later call.
                    activity.lifecycleScope.launch {
                        PermissionDialogHelper.markPermissionRequested(
                            activity, Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        PermissionDialogHelper.markPermissionRequested(
                            activity, Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    }
                }
                startLocating(onSuccess, onError, sessionId, traceId)
            }

            // A denial records location_ban, marks both permissions as asked and goes to the
            // settings dialog instead of locating.
            doOnDenied {
                DumateUbcManager.reportSystemLocationButton("location_ban")
                activity.lifecycleScope.launch {
                    PermissionDialogHelper.markPermissionRequested(
                        activity, Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    PermissionDialogHelper.markPermissionRequested(
                        activity, Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                }
                requestLocationWithRationale(activity, onSuccess, onError, sessionId, traceId)
            }

            // Retry also goes to the settings dialog, without the analytics event or marks.
            doOnRetry { _, _ ->
                requestLocationWithRationale(activity, onSuccess, onError, sessionId, traceId)
            }
        }
    }

    /**
     * 展示权限说明弹窗（系统权限请求未通过后），引导用户去系统设置。
     */
    private fun requestLocationWithRationale(
        activity: FragmentActivity,
        onSuccess: (LocationInfo) -> Unit,
        onError: ((LocationError) -> Unit)?,
        sessionId: String,
        traceId: String
    ) {
        // Set only by the confirm handler; it arms the observer so the next resume is treated as a
        // return from settings.
        val jumpedToSettings = java.util.concurrent.atomic.AtomicBoolean(false)
        var observer: LifecycleEventObserver? = null
        // Captured by reference, so the observer sees the dialog assigned below even though it is
        // registered first.
        var dialog: Dialog? = null

        // Removing and then nulling makes a second call do nothing; both cancel and the settings
        // return call it.
        val detachObserver: () -> Unit = {
            observer?.let { activity.lifecycle.removeObserver(it) }
            observer = null
        }

        val lifecycleObserver = LifecycleEventObserver { source, event ->
            onSettingsReturned(
                jumpedToSettings, detachObserver, dialog,
                activity, onSuccess, onError,
                sessionId, traceId,
                source, event
            )
        }
        // Registered before the dialog is created so the resume after leaving for settings is not
        // missed.
        activity.lifecycle.addObserver(lifecycleObserver)
        observer = lifecycleObserver

        DumateUbcManager.reportLocationAuthPopupShow()
        dialog = PermissionDialogHelper.createPermissionDialog(
            context = activity,
            title = "“星途助手”请求使用定位",
            desc = "用于获取位置信息，提供本地化服务推荐",
            onCancel = {
                DumateUbcManager.reportLocationAuthButton("cancel")
                detachObserver()
                if (hasFineLocationPermission(activity)) {
                    // Cancel still locates if fine permission is already granted; otherwise it
                    // reports PERMISSION_DENIED.
                    startLocating(onSuccess, onError, sessionId, traceId)
                } else {
                    onError?.invoke(LocationError.PERMISSION_DENIED)
                }
            },
            onConfirm = {
                DumateUbcManager.reportLocationAuthButton("open")
                jumpedToSettings.set(true)
            }
        )
    }

    /**
     * 启动单次定位请求。
     */
    private fun startLocating(
        onSuccess: (LocationInfo) -> Unit,
        onError: ((LocationError) -> Unit)?,
        sessionId: String,
        traceId: String
    ) {
        DumateUbcManager.reportQueryUseLocation(sessionId, traceId)
        // first_use defaults to true when absent, so on a fresh install setAgreePrivacy receives
        // false; once the flag is stored as false it receives true.
        val isFirstUse = SharedPrefsStore.getInstance().getBoolean("app_user_logic", "first_use", true)
        LocationClient.setAgreePrivacy(!isFirstUse)
        // The application context is used, so the client does not hold the activity during the
        // wait of up to 15 seconds.
        val client = LocationClient(DuMateApplication.getContext()).apply {
            locOption = createLocationOption()
        }
        // One flag per request picks the single winner among timeout, failed result and successful
        // result.
        val finished = java.util.concurrent.atomic.AtomicBoolean(false)
        // Main looper handler, so the timeout and its error callback run on the main thread.
        val timeoutHandler = Handler(Looper.getMainLooper())
        val timeoutRunnable = Runnable {
            onLocationTimeout(finished, onError, client)
        }
        client.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                // Callbacks after a winner are ignored; a null location is also ignored and left
                // to the timeout.
                if (finished.get()) return
                if (location == null) return

                // 定位失败（非正常结果类型），立即回调，不等超时
                if (!isSuccessLocType(location.locType)) {
                    // compareAndSet is needed because the timeout may have fired between the check
                    // above and here.
                    if (finished.compareAndSet(false, true)) {
                        timeoutHandler.removeCallbacks(timeoutRunnable)
                        runCatching { client.stop() }
                        AppLogger.w(TAG, "location failed locType=${location.locType}")
                        onError?.invoke(LocationError.LOCATE_FAIL)
                    }
                    return
                }

                // Only the winner cancels the pending timeout, stops the client and builds
                // LocationInfo from the fix's coordinates and address fields.
                if (finished.compareAndSet(false, true)) {
                    timeoutHandler.removeCallbacks(timeoutRunnable)
                    runCatching { client.stop() }
                    val info = LocationInfo(
                        latitude = location.latitude,
                        longitude = location.longitude,
                        radius = location.radius,
                        coorType = location.coorType,
                        locType = location.locType,
                        address = location.addrStr,
                        province = location.province,
                        city = location.city,
                        district = location.district,
                        street = location.street,
                        locationDescribe = location.locationDescribe
                    )
                    AppLogger.i(TAG, "location success: $info")
                    onSuccess(info)
                }
            }
        })
        // Posted before start, so a result delivered during start still finds the runnable to
        // remove; the flag covers any other ordering.
        timeoutHandler.postDelayed(timeoutRunnable, LOCATION_TIMEOUT_MS)
        client.start()
    }
}
