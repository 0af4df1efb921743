/*
 * A ConstraintLayout button that inflates its own layout and exposes a caption, a coin row, a star
 * icon and a coin label as public fields for callers to fill. Both constructors end in initViews,
 * so the child references are bound before any setter runs.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.dumate.R;

/**
 * 定制按钮，带图标
 */
public class AIGenerateBtn extends ConstraintLayout {

    public TextView caption;
    public LinearLayout coinWrap;
    public ImageView star;
    public TextView coin;

    public AIGenerateBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_ai_text_generate_btn, this);
        caption = findViewById(R.id.caption_deal);
        coinWrap = findViewById(R.id.ai_btn_coin_wrap);
        star = findViewById(R.id.ai_btn_star);
        coin = findViewById(R.id.ai_btn_coin);

    }

    public AIGenerateBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    public void setBtnText(String btnText) {
        // Returns quietly when the caption id was not found in the inflated layout.
        if (caption == null) {
            return;
        }
        caption.setText(btnText);
    }

}
