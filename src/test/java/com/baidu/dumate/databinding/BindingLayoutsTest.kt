/*
 * Lists the compiled binding classes on disk and keeps those whose bytes contain the
 * three-argument inflate signature. It inflates each one by reflection with a themed inflater,
 * then checks that every public instance View field is set.
 */
package com.baidu.dumate.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.R
import java.io.File
import java.lang.reflect.Modifier
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every binding with an inflate() body inflates its layout under the app theme and finds each view it binds. */
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {
    @Test
    fun bindingsInflateTheirLayouts() {
        // Wrapping the application context in the app theme lets theme attribute references in the
        // layouts resolve during inflation.
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        // The path is relative to the working directory; if the folder is missing, listFiles()
        // returns null and the !! fails the test.
        val dir = File("target/classes/com/baidu/dumate/databinding")
        // The shells (rootView only) have no inflate(); they are told apart by their bytes, unloaded.
        val bindings = dir.listFiles()!!.filter { it.name.endsWith("Binding.class") }
            .filter { String(it.readBytes(), Charsets.ISO_8859_1).contains("(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Z)") }
            .map { Class.forName("com.baidu.dumate.databinding." + it.name.removeSuffix(".class")) }
        // The lower bound stops a wrong folder or signature from matching almost nothing and
        // passing vacuously.
        assertTrue(bindings.size > 40)
        for (c in bindings) {
            val inflate = c.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            // A null receiver is used because inflate is static; a null parent with false returns
            // the binding without attaching its root.
            val binding = inflate.invoke(null, inflater, null, false)
            for (f in c.fields) {
                // c.fields yields public fields, inherited ones included; static fields and fields
                // of non-View types are skipped.
                if (!Modifier.isStatic(f.modifiers) && View::class.java.isAssignableFrom(f.type)) {
                    // The message names the class and field, so a failure points at the unbound
                    // view.
                    assertNotNull(c.simpleName + "." + f.name, f.get(binding))
                }
            }
        }
    }
}
