package inflater

import android.content.Context
import android.view.LayoutInflater

/** The LayoutInflater that views and bindings inflate their layouts with. */
object LayoutInflaterUtils {

    @JvmStatic
    fun from(context: Context): LayoutInflater = LayoutInflater.from(context)
}
