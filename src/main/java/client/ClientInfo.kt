package client

/**
 * Names this client to the network layer: the client type the request classes send ("mobile") and
 * the app version they report.
 */
class ClientInfo private constructor() {

    fun getClientId(): String = CLIENT_ID

    fun getClientVersion(): String = CLIENT_VERSION

    companion object {
        private const val CLIENT_ID = "mobile"
        private const val CLIENT_VERSION = "1.17.0.10"
        private val INSTANCE = ClientInfo()

        @JvmStatic
        fun getInstance(): ClientInfo = INSTANCE
    }
}
