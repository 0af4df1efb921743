package com.baidu.dumate.login.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/***
 * 改变TextView文字之间的间距
 */
@SuppressLint("AppCompatCustomView")
public class ChangeTextViewSpace extends TextView {
    /**
     * 文本内容之间间距
     */
    public float spacing = 0.0f;

    /**
     * 文本内容
     */
    public CharSequence text;

    public ChangeTextViewSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeTextViewSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inserts a non-breaking space between neighbours unless both are ASCII letters, so "ab" stays
     * joined. It then scales each inserted space by (spacing + 1) / 10: spacing 0 gives 0.1 width, and
     * spacing 9 gives full width.
     */
    public final void applySpacing() {
        // A null text leaves the displayed content unchanged.
        if (text == null) return;

        StringBuilder builder = new StringBuilder();
        boolean[] spacerAt = new boolean[text.length() * 2];
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                if (!isAsciiLetters(text.charAt(i) + "") || !isAsciiLetters(text.charAt(i + 1) + "")) {
                    spacerAt[builder.length()] = true;
                    builder.append("\u00A0"); // 非相邻字母之间插入不换行空格作为间距
                }
            }
        }

        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            // Only the positions where a space was inserted are scaled.
            for (int i = 1; i < builder.toString().length(); i++) {
                if (spacerAt[i]) {
                    finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Calls super directly so the setText override is not re-entered, and this.text keeps the
        // original text without spacers.
        super.setText(finalText, TextView.BufferType.SPANNABLE);
    }

    public float getSpacing() {
        return spacing;
    }

    @Override
    public CharSequence getText() {
        // Returns the stored original text, not the displayed text with spacers.
        return text;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        applySpacing();
    }

    /**
     * 判断是否全部为英文字母
     *
     * @param sequence 要判断的字符串
     * @return 是否全部为英文字母
     */
    public static boolean isAsciiLetters(String sequence) {
        // The whole string must match, so an empty string counts as letters.
        return sequence.matches("^[a-zA-Z]*");
    }
}
