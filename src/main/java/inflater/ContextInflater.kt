package inflater

import android.content.Context
import android.view.LayoutInflater

/** The inflater a view binding is inflated with, from the view's context. */
fun Context.bindInflater(): LayoutInflater = LayoutInflaterUtils.from(this)
