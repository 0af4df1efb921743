/*
 * Picks the login page's banner height, logo offset and gap sizes in pixels from the container
 * height and the heights of each part. calculate measures the content stack through totalHeight
 * and computeEnterpriseGap twice, once with default gaps and once with minimum gaps. It then tries
 * the offsets candidates in order and keeps the first one that fits. The shortfall is taken from
 * the checkbox gap first, then the enterprise gap, then the phone gap.
 */
package com.baidu.dumate.login.view

import kotlin.math.roundToInt

/** 登录页布局计算（px）：按可用高度挑选横幅高度，空间不足时压缩各间隔。 */
object LayoutCalculator {

    /**
     * Pixel heights measured from the page; an enterprise or phone height of zero means that
     * section is absent.
     */
    data class Input(
        val rootHeightPx: Int,            // 上层容器容许的高度
        val density: Float,               // 屏幕像素密度
        val statusBarHeightPx: Int,    // 状态栏高度
        val logoHeightPx: Int,         // logo高度
        val logoTextHeightPx: Int,     // logo下面文字高度
        val checkboxHeightPx: Int,     // 用户协议高度
        val loginHeightPx: Int,        // 登录按钮高度
        val enterpriseHeightPx: Int,   // 企业登录高度
        val phoneLayoutHeightPx: Int      // 手机登录部分高度
    )

    /**
     * loginGapPx is filled from computeEnterpriseGap, so with enterprise login it spans that row
     * plus its gaps, not one gap.
     */
    data class Output(
        val bannerHeightPx: Int,             // 横幅高度
        val bannerBias: Float,               // 横幅垂直定位偏好
        val logoTopPx: Int,                  // logo 上方间隔
        val checkboxBottomPx: Int,           // 用户协议距离底部
        val enterpriseGapPx: Int,            // 企业登录上面间隔
        val loginGapPx: Int,                 // 登录按钮上面间隔
        val phoneGapPx: Int                  // 手机登录部分上面间隔
    )

    // 候选横幅高度（dp），依次尝试
    @JvmField
    val offsets = intArrayOf(114, 80, 0)

    /**
     * Sums the stack from the checkbox gap down: checkbox, the computeEnterpriseGap block, login
     * button, and, when hasPhone is true, the phone gap and phone section.
     */
    @JvmStatic
    fun totalHeight(
        input: Input,
        hasPhone: Boolean,
        hasEnterprise: Boolean,
        density: Float,
        checkboxTop: Int,
        loginGap: Int,
        phoneGap: Int): Int {
        var total = checkboxTop + input.checkboxHeightPx + computeEnterpriseGap(hasEnterprise, input, density, loginGap) + input.loginHeightPx
        if (hasPhone) total += phoneGap + input.phoneLayoutHeightPx
        return total
    }

    /**
     * With enterprise login this spans loginGap, the enterprise row and 14dp; otherwise it is a
     * fixed 32dp (64px at density 2) and loginGap is ignored.
     */
    @JvmStatic
    fun computeEnterpriseGap(
        hasEnterprise: Boolean,
        input: Input,
        density: Float,
        loginGap: Int
    ): Int {
        return if (hasEnterprise) loginGap + input.enterpriseHeightPx + scale(14, density) else scale(32, density)
    }

    /**
     * 依次尝试 [offsets] 中的横幅高度，取第一个能同时放下 logo 区与最小内容高度的方案；
     * 都放不下时不显示横幅并使用最小间隔。
     */
    fun calculate(input: Input): Output {
        val density = input.density
        val logoContentH = input.logoHeightPx + scale(12, density) + input.logoTextHeightPx
        // Status bar plus 12dp, kept within 24dp to 48dp; it is also the smallest logo top offset
        // allowed.
        val checkboxBottom = (input.statusBarHeightPx + scale(12, density))
            .coerceIn(scale(24, density), scale(48, density))
        val loginLicenseGap = scale(12, density)
        val topSpacing = scale(4, density)
        val logoFixedHeight = checkboxBottom + logoContentH + loginLicenseGap
        val hasEnterprise = input.enterpriseHeightPx > 0
        val hasPhone = input.phoneLayoutHeightPx > 0
        var checkboxBottomPx = scale(36, density)
        var enterpriseGap =  scale(32, density)
        var phoneGap = scale(23, density)
        val minCB = scale(12, density)
        val minEnterpriseGap = scale(12, density)
        val minPhoneGap = scale(10, density)
        val docCheckboxTop = scale(24, density)
        // Content height with default gaps under a 24dp top, compared later with the space below
        // the split point to find how much to shrink.
        val contentFixedTopHeight = docCheckboxTop + totalHeight(input, hasPhone, hasEnterprise, density, checkboxBottomPx, enterpriseGap, phoneGap)
        // Content height with every gap at its minimum plus 4dp; a banner candidate must leave at
        // least this much.
        val contentFixedMinHeight = topSpacing + totalHeight(input, hasPhone, hasEnterprise, density, minCB, minEnterpriseGap, minPhoneGap)
        // A container that has not been measured gets the default 114dp banner and 185dp logo top,
        // with no fitting.
        if (input.rootHeightPx <= 0) {
            return Output(
                bannerHeightPx = scale(114, density),
                bannerBias = 0.5f,
                logoTopPx = scale(185, density),
                checkboxBottomPx = checkboxBottomPx,
                enterpriseGapPx = enterpriseGap,
                loginGapPx = computeEnterpriseGap(hasEnterprise, input, density, enterpriseGap),
                phoneGapPx = phoneGap)
        }
        var out: Output? = null
        // For example, a 2000px root at density 2 gives banner 228 and idle 1772 for 114dp. The
        // loop breaks at the first fit, so the gap variables shrink only once.
        for (off in offsets) {
            val banner = scale(off, density)
            val idle = input.rootHeightPx - banner
            val min = idle - contentFixedMinHeight
            // Skipping here also keeps the coerceIn range on the next line non-empty.
            if (logoFixedHeight > min) continue
            // The split point is half of idle, pulled into [logoFixedHeight, min] so that both the
            // logo block and the minimum content fit.
            val bias = (idle * 0.5f).roundToInt().coerceIn(logoFixedHeight, min)
            val target = (bias - logoContentH - loginLicenseGap).coerceAtLeast(checkboxBottom)
            val required = logoContentH + scale(185, density) + scale(52, density)
            // If the logo plus 185dp and 52dp fits above the split, a fixed fraction of the
            // headroom is added to 185dp. Otherwise 185dp is reduced by the overflow, limited to
            // checkboxBottom..target.
            val top = if (required <= bias) {
                val headroom = (bias - required) * 0.7805907f
                (scale(185, density) + headroom).roundToInt().coerceAtMost(target)
            } else {
                val overflow = required - bias
                (scale(185, density) - overflow).coerceIn(checkboxBottom, target)
            }
            // 内容放不下时依次压缩用户协议、企业登录、手机登录的间隔
            val natural = (contentFixedTopHeight - (input.rootHeightPx - bias - banner)).coerceAtLeast(0)
            var remaining = natural
            // Each gap gives up at most its excess over its minimum; coerceAtLeast(0) makes a gap
            // already at its minimum give nothing.
            val cbShrink = remaining.coerceAtMost((checkboxBottomPx - minCB).coerceAtLeast(0))
            checkboxBottomPx -= cbShrink
            remaining -= cbShrink
            if (hasEnterprise) {
                val s = remaining.coerceAtMost((enterpriseGap - minEnterpriseGap).coerceAtLeast(0))
                enterpriseGap -= s
                remaining -= s
            }
            if (hasPhone) phoneGap -= remaining.coerceAtMost((phoneGap - minPhoneGap).coerceAtLeast(0))
            // bannerBias is the split point as a fraction of idle, or 0.5 when idle is not
            // positive.
            out = Output(
                bannerHeightPx = banner,
                bannerBias = if (idle > 0) bias.toFloat() / idle else 0.5f,
                logoTopPx = top,
                checkboxBottomPx = checkboxBottomPx,
                enterpriseGapPx = enterpriseGap,
                loginGapPx = computeEnterpriseGap(hasEnterprise, input, density, enterpriseGap),
                phoneGapPx = phoneGap)
            break
        }
        // Reached only when even the 0dp candidate fails, giving no banner, the logo at
        // checkboxBottom and every gap at its minimum.
        return out ?: Output(
                bannerHeightPx = 0,
                bannerBias = 0.5f,
                logoTopPx = checkboxBottom,
                checkboxBottomPx = minCB,
                enterpriseGapPx = minEnterpriseGap,
                loginGapPx = computeEnterpriseGap(hasEnterprise, input, density, minEnterpriseGap),
                phoneGapPx = minPhoneGap)
    }

    /**
     * Converts dp to px with rounding; for example, 12dp at density 2.75 gives 33px.
     */
    fun scale(dp: Int, density: Float): Int {
        return (dp * density).roundToInt()
    }
}
