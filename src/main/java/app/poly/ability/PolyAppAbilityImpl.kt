/*
 * Supplies the poly runtime with app abilities: bduss and zid come from LoginManager, while BDTLS
 * and external abilities are no-op objects.
 */
package app.poly.ability

import com.baidu.dumate.login.LoginManager
import com.baidu.poly.runtime.i.BdtlsAbility
import com.baidu.poly.runtime.i.IPolyAppAbility
import com.baidu.poly.runtime.i.IPolyExternalAbility

class PolyAppAbilityImpl: IPolyAppAbility {
    override fun getBdtlsAbility(): BdtlsAbility {
        // Each call builds a new instance, which reports BDTLS as unavailable.
        return NoOpBdtlsAbility()
    }

    override fun getBduss() = LoginManager.getBduss()

    override fun getCuid() = ""

    override fun getPolyExternalAbility(): IPolyExternalAbility = NoOpExternalAbility()

    // The index is ignored; the login manager holds a single zid.
    override fun getSofireZid(index: Int) = LoginManager.getZid()

}
