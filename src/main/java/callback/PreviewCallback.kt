package callback

/** What a rendered markdown view asks of its host: open a link, show an image full screen. */
interface PreviewCallback {
    /** true when the link was handled. */
    fun openLink(params: Map<String, Any>): Boolean

    fun showImage(url: String?, localPath: String?)
}
