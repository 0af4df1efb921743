/*
 * Sets the layout, hands the application context to FileListUtils and then calls initState, whose
 * body is empty.
 */
package com.baidu.filmtool.android.painter.mock

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import files.FileListUtils
import app.layoutids.LayoutIds

class WordArtActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.layoutItem)

        FileListUtils.attach(applicationContext)

        initState()
    }

    fun initState() {
    }
}
