package com.baidu.dumate.activity.debug

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baidu.dumate.conversation.ui.action.MessageArea
import com.baidu.dumate.conversation.ui.action.TextSelectionHelper

/**
 * The debug menu's long-press check: a reply-like text carrying the app's own long-press hook, so a
 * long press shows the app's selection and neither the system's text menu nor its magnifier.
 */
class LongPressInterceptDebugActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this).apply {
            text = "长按这段文字：只应出现应用自己的选择，不应出现系统菜单与系统放大器。"
            setPadding(48, 48, 48, 48)
        }
        TextSelectionHelper.attachTo(text, MessageArea.ANSWER_TEXT)
        setContentView(text)
    }
}
