/*
 * Holds the switches to list, here only HomepageMomentSwitch.
 */
package app.settings.cloud

internal object CloudSwitchRegistry {
    private val ITEMS = listOf(
        HomepageMomentSwitch
    )

    fun getItems(): List<CloudSwitchItem> = ITEMS
}
