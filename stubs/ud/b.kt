// Stand-in for the OAID SDK's payload decoder interface (obfuscated ud.b).
package ud

interface b {
    fun d(data: ByteArray): ByteArray
}
