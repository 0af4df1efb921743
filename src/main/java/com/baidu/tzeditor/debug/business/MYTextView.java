/*
 * An AppCompatTextView that carries three extra fields, typeId, pageFrom and visible, each set
 * through its own setter. These fields do not affect drawing or layout. The debug host screen uses
 * this view as a host chip.
 */
package com.baidu.tzeditor.debug.business;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MYTextView extends AppCompatTextView {
    public String typeId;
    public String pageFrom;
    /**
     * The visible field starts false and changes only through setVisible; it is separate from the
     * View's own visibility.
     */
    public boolean visible = false;

    public MYTextView(@NonNull Context context) {
        super(context);
    }

    public MYTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MYTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getTypeId() {
        return typeId;
    }

    /**
     * This override only delegates to the superclass and adds no behavior on attach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setPageFrom(String pageFrom) {
        this.pageFrom = pageFrom;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
