package imageloader

/**
 * Holds the image loader that rendered content loads remote images with. The application
 * registers one at start-up; a later registration replaces it.
 */
object ImageLoaderRegistry {

    @Volatile
    private var loader: Any? = null

    @JvmStatic
    fun register(loader: Any) {
        this.loader = loader
    }
}
