/*
 * Enabled only when nobody is logged in, isAttributionHit is false and the resolved value is true;
 * otherwise it is off, and describe then appends the gate note.
 */
package app.settings.cloud

import com.baidu.dumate.activity.launch.LaunchStrategyPrefs
import com.baidu.dumate.login.LoginManager

internal object HomepageMomentSwitch : CloudSwitchItem(
    key = "homepageMoment",
    title = "切换搭子内容",
    defaultValue = false
) {
    override val isEnabled: Boolean
        get() {
            val gateAllowed = isNotLoggedIn() && !LaunchStrategyPrefs.isAttributionHit
            return gateAllowed && super.isEnabled
        }

    fun isNotLoggedIn(): Boolean {
        return !LoginManager.isLoggedIn()
    }
}
