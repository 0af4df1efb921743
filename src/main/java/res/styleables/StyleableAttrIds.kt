package res.styleables

import com.baidu.dumate.R

/** Attribute id arrays for views that read their XML attributes by index. */
object StyleableAttrIds {

    /** RoundedImageView: index 0 is the corner radius. */
    val roundedImageViewAttrs: IntArray = intArrayOf(R.attr.cornerRadius)
}
