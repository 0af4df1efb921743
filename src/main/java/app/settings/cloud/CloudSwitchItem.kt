/*
 * Resolves a boolean switch from the local override, then the stored cloud value, then the
 * default. state exposes it as a StateFlow that the update methods and refresh keep current.
 * Subclasses may override isEnabled to add gates, and describe detects a closed gate by comparing
 * isEnabled with resolveValue.
 */
package app.settings.cloud

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal abstract class CloudSwitchItem(
    val key: String,
    val title: String,
    val defaultValue: Boolean
) {
    /**
     * Lazy, so the first value is read from the finished subclass's isEnabled rather than during
     * base-class construction.
     */
    private val mutableState by lazy { MutableStateFlow(isEnabled) }
    val state: StateFlow<Boolean> by lazy { mutableState.asStateFlow() }

    open val isEnabled: Boolean
        get() = resolveValue()

    val cloudValue: Boolean?
        get() = CloudSwitchStore.getCloudValue(key)

    val localValue: Boolean?
        get() = CloudSwitchStore.getLocalValue(key)

    fun resolveValue(): Boolean {
        return localValue ?: cloudValue ?: defaultValue
    }

    fun describe(): String {
        val text = "云控: ${labelFor(cloudValue, "未下发")} · " +
            "本地: ${labelFor(localValue, "跟随云控")} · " +
            "生效: ${labelFor(isEnabled, "未下发")}"
        // The two differ only when an overriding isEnabled returns false while the resolved value
        // is true.
        return if (isEnabled != resolveValue()) {
            "$text · 门禁未放行"
        } else {
            text
        }
    }

    fun refresh() {
        mutableState.value = isEnabled
    }

    fun updateCloudValue(value: Boolean?) {
        // A null value keeps the stored one and an unchanged value skips the write; state is
        // refreshed either way.
        if (value != null && value != cloudValue) {
            CloudSwitchStore.writeCloudValue(key, value)
        }
        mutableState.value = isEnabled
    }

    fun setOverride(value: Boolean?) {
        CloudSwitchStore.setLocalOverride(key, value)
        mutableState.value = isEnabled
    }

    private fun labelFor(value: Boolean?, unsetLabel: String): String {
        return when (value) {
            null -> unsetLabel
            true -> "开"
            false -> "关"
        }
    }
}
