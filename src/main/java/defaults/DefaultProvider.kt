/*
 * Supplies no value provider: getProvider always returns null, so callers must handle its absence.
 */
package defaults

import provider.ValueProvider

/** 默认不提供 [ValueProvider]。 */
object DefaultProvider {
    fun getProvider(): ValueProvider? = null
}
