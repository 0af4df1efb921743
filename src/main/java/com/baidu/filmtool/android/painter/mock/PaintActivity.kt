/*
 * Shows one word item on an editable pad. onCreate reads the WordItem from the "word_art" intent
 * extra, or an empty WordItem if there is none, loads its cover, then calls setupPad. setupPad
 * builds a TzPad from the item's JSON document and adds it to the drag pad. Text in the edit field
 * is pushed into the pad's item 0 on every change and again on submit. Tapping the cover toggles
 * draw mode, and a seek bar scales the pad. tzPad is lateinit and is set only when the document
 * loads, so anything touching it must run after that.
 */
package com.baidu.filmtool.android.painter.mock

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import app.layoutids.IdRes
import app.layoutids.LayoutIds
import com.baidu.filmtool.android.painter.model.TzPadDoc
import com.baidu.filmtool.android.painter.model.WordItem
import com.baidu.filmtool.android.painter.view.pad.TzDragPad
import com.baidu.filmtool.android.painter.view.pad.TzPad
import com.bumptech.glide.Glide
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class PaintActivity : AppCompatActivity() {
    lateinit var submit: Button
    lateinit var dragPad: TzDragPad
    lateinit var inputView: EditText
    lateinit var tzPad: TzPad
    lateinit var word: WordItem
    /**
     * Starts true, so the first cover tap sends false to the pad.
     */
    var drawMode = true

    fun bindSeekBar(pad: View) {
        val seekBar = findViewById<SeekBar>(IdRes.demo_scale_seek)
        seekBar.setOnSeekBarChangeListener(ScaleSeekListener(pad))
        // After 500 ms the pad is set to 2x, which matches seek progress 50 under
        // ScaleSeekListener's progress / 25 mapping; the seek bar thumb is not moved to match.
        pad.postDelayed({
            scaleUp(pad)
        }, 500)
    }

    fun setupPad() {
        // On null, setup stops here: tzPad stays unassigned and no text listener, submit handler
        // or seek bar is attached.
        val padDoc = loadPadDoc() ?: return
        padDoc.localAssetPath = word.dirPath
        // The pad takes the document's own width and height and is centred in the drag pad.
        val padSize = FrameLayout.LayoutParams(padDoc.width, padDoc.height, Gravity.CENTER)
        tzPad = TzPad.create(this, padDoc, padSize)
        dragPad.addView(tzPad)
        tzPad.postDelayed({
            resetPad(this)
        }, 100)
        // Seeds the field with item 0's placeholder, so padDoc.items must not be empty; it is set
        // before the watcher is added, so seeding does not call updateText.
        val defaultChar = padDoc.items[0].document.placeholder
        inputView.setText(defaultChar)
        inputView.setSelection(defaultChar.length)
        inputView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Every edit rewrites the whole text of item 0.
                    tzPad.updateText(0, s.toString(), false)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        submit.setOnClickListener {
            onSubmitClick(this, it)
        }
        bindSeekBar(tzPad)
    }

    fun loadPadDoc(): TzPadDoc? {
        // The document is looked up as <dirPath>/<id>.json.
        val docFile = File(word.dirPath, "${word.id}.json")
        return if (docFile.exists()) {
            try {
                // Only the first line of the file holds the document JSON
                val reader = BufferedReader(InputStreamReader(FileInputStream(docFile), Charsets.UTF_8), 8192)
                val json = reader.readLine()
                reader.close()
                Gson().fromJson<TzPadDoc>(json, TzPadDoc::class.java)
            } catch (e: Exception) {
                // Any read or parse error is logged and turns into null, which makes setupPad
                // return early.
                e.printStackTrace();null
            }
        } else {
            Gson().fromJson<TzPadDoc>("", TzPadDoc::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.layoutMain)
        @Suppress("DEPRECATION")
        val word = intent.getParcelableExtra<WordItem>("word_art")
        // Falling back to a default WordItem ensures word is assigned before setupPad reads
        // dirPath and id.
        this.word = word ?: WordItem()
        inputView = findViewById(IdRes.demo_input_edit)
        submit = findViewById(IdRes.demo_input_submit)
        val cover = findViewById<ImageView>(IdRes.demo_cover)
        Glide.with(this).load(this.word.coverUrl).into(cover)
        cover.setOnClickListener {
            // Guards the case where setupPad returned early and tzPad was never assigned.
            if (::tzPad.isInitialized) {
                toggleDrawMode(this, it)
            }
        }

        dragPad = findViewById(IdRes.demo_drag_pad)
        // Runs last because it needs word, inputView, submit and dragPad already assigned.
        setupPad()
    }

    companion object {

        fun resetPad(activity: PaintActivity) {
            // Called 100 ms after the pad is added to the drag pad.
            activity.tzPad.reset(false)
        }

        fun scaleUp(pad: View) {
            pad.scaleX = 2.0f
            pad.scaleY = 2.0f
        }

        fun onSubmitClick(activity: PaintActivity, view: View) {
            // Re-sends the current field text to item 0, the same update the text watcher makes.
            activity.tzPad.updateText(0, activity.inputView.text.toString(), false)
        }

        fun toggleDrawMode(activity: PaintActivity, view: View) {
            activity.drawMode = !activity.drawMode
            activity.tzPad.setDrawMode(activity.drawMode)
        }
    }
}
