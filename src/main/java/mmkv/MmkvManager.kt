package mmkv

/**
 * Keeps the listener told about damaged key-value store files (failed CRC check, wrong file
 * length), identified by their mmap id.
 */
object MmkvManager {

    interface MmkvErrorListener {
        fun onMMKVCRCCheckFail(mmapID: String)

        fun onMMKVFileLengthError(mmapID: String)
    }

    @Volatile
    private var errorListener: MmkvErrorListener? = null

    @JvmStatic
    fun setErrorListener(listener: MmkvErrorListener?) {
        errorListener = listener
    }
}
