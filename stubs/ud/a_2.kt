// Stand-in for the OAID SDK's payload decoder (obfuscated ud.a_2): the payload is Base64 text.
package ud

import java.util.Base64

class a_2 : b {
    override fun d(data: ByteArray): ByteArray = Base64.getDecoder().decode(data)
}
