/*
 * Inflates a cut-out toolbar into this LinearLayout and wires its four controls: edit, delete,
 * cancel and confirm. Two rows take turns on screen through setEditStatus: in the normal state the
 * edit row is shown, and otherwise the select row is shown. Tapping the edit icon switches to the
 * select row, and tapping cancel switches back. setDeleteEnable and setEditEnable turn a control
 * on or off and swap its image between normal and grey artwork.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.dumate.R;

import cutout.CutOutListener;

public class CutOutView extends LinearLayout {
    /**
     * selectLayout and editLayout are shown in turn by setEditStatus, so after each call exactly
     * one of them is visible.
     */
    public LinearLayout selectLayout;
    public LinearLayout editLayout;
    public ImageView deleteIcon;
    public TextView cancelText;
    public ImageView editIcon;
    public ImageView confirmIcon;

    /**
     * Passes a default style attribute of 0 to the three-argument constructor, which does the
     * inflation.
     */
    public CutOutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutOutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    // No listener is held by this view, so this always yields null
    public static CutOutListener getListener(CutOutView view) {
        // Calling a method on the argument makes a null view fail here with a
        // NullPointerException.
        view.getClass();
        return null;
    }

    public final void initViews(Context context) {
        // Because this view is passed as the root, the layout's children are attached to this
        // view, so the lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_cut_out, this);
        selectLayout = view.findViewById(R.id.ll_select);
        editLayout = view.findViewById(R.id.ll_edit);
        deleteIcon = view.findViewById(R.id.iv_delete);
        cancelText = view.findViewById(R.id.tv_cancel);
        editIcon = view.findViewById(R.id.iv_edit);
        confirmIcon = view.findViewById(R.id.iv_confirm);
        // The edit icon enters selection mode by hiding the edit row and showing the select row.
        editIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditStatus(false);
                getListener(CutOutView.this);
            }
        });
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener(CutOutView.this);
            }
        });
        // Cancel leaves selection mode by bringing the edit row back.
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditStatus(true);
                getListener(CutOutView.this);
            }
        });
        confirmIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener(CutOutView.this);
            }
        });
    }


    /**
     * A disabled icon ignores taps, and its grey image shows that state to the user.
     */
    public void setDeleteEnable(boolean enable) {
        deleteIcon.setEnabled(enable);
        if (enable) {
            deleteIcon.setImageResource(R.mipmap.icon_editor_delete);
        } else {
            deleteIcon.setImageResource(R.mipmap.icon_editor_delete_grey);
        }
    }


    public void setEditEnable(boolean enable) {
        editIcon.setEnabled(enable);
        if (enable) {
            editIcon.setImageResource(R.mipmap.icon_subtitle_edit_big);
        } else {
            editIcon.setImageResource(R.mipmap.icon_subtitle_edit_grey);
        }
    }

    /**
     * With normal true the edit row is shown. GONE on the other row means it takes no space, so
     * the two rows can share one slot.
     */
    public void setEditStatus(boolean normal) {
        if (normal) {
            editLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);
        }
    }
}
