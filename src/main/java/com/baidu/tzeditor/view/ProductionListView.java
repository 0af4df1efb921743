/*
 * A RecyclerView subclass that only adds two constructors passing their arguments straight to
 * RecyclerView, so it behaves exactly like a plain RecyclerView.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ProductionListView extends RecyclerView {

    public ProductionListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductionListView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

}
