/*
 * Shows a row of option labels above a seek bar and a thumb view, so one of a list of compile
 * parameter items can be picked by sliding. setSelectedData copies the list, sizes the seek bar to
 * one step per item, builds a TextView per item in tabContainer and places the thumb on the item
 * marked selected. The seek bar listener then keeps selectedItem, label styles and thumb position
 * in step with progress. initViews, run by the constructor, must precede setSelectedData, and
 * itemWidth comes from the track's current bounds, so the track should be laid out first.
 */
package com.baidu.tzeditor.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.baidu.tzeditor.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import compileparam.CompileParamItem;

import res.ColorResIds;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;

public class CustomCompileParamView extends RelativeLayout {
    /**
     * Horizontal distance in pixels between neighbouring item positions on the track; set in
     * setSelectedData.
     */
    public int itemWidth;
    public LinearLayout labelContainer;
    public List<CompileParamItem> items = new ArrayList();
    /**
     * Pixel x of each item along the track, itemWidth times its index; computeThumbOffset reads
     * only its size.
     */
    public List<Integer> positions = new ArrayList();
    public CompileParamItem selectedItem = null;
    public int textSizeNormal = 12;
    public int textSizeSelected = 14;
    public LinearLayout tabContainer;
    public boolean hasSelection = false;
    public AppCompatSeekBar seekBar;
    public View thumb;
    public View track;

    public interface OnFunctionSelectedListener {
    }

    public final void moveThumb(int i) {
        this.thumb.setX(i);
    }

    /**
     * Maps an index to the thumb's x: index 0 sits at the left edge, the last index puts the
     * thumb's right edge on its position, and others center the thumb. E.g. itemWidth 100, thumb
     * width 20, four items: index 1 gives 90, index 3 gives 280.
     */
    public final int computeThumbOffset(int i) {
        View view;
        if (i == 0) {
            return 0;
        }
        // The last position aligns the thumb's right edge, the others center it.
        if (i == this.positions.size() - 1) {
            int offset = this.itemWidth * i;
            view = this.thumb;
            return offset - view.getWidth();
        }
        int offset = this.itemWidth * i;
        view = this.thumb;
        return offset - (view.getWidth() / 2);
    }

    public boolean isTouching = false;

    @SuppressLint({"ClickableViewAccessibility"})
    public final void initTouch() {
    }

    public CustomCompileParamView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
        initTouch();
    }

    public final void initViews(Context context) {
        View inflate = LayoutInflater.from(context).inflate(LayoutRes.compile_param_view, this);
        this.tabContainer = (LinearLayout) inflate.findViewById(IdRes.tab_container);
        this.thumb = inflate.findViewById(IdRes.thumb);
        this.labelContainer = (LinearLayout) inflate.findViewById(IdRes.label_container);
        this.track = inflate.findViewById(IdRes.track);
        this.seekBar = (AppCompatSeekBar) inflate.findViewById(IdRes.seek_bar);
    }

    public void setSelectedData(List<CompileParamItem> list) {
        // Null or empty input leaves all state unchanged.
        if (list == null || list.size() <= 0) {
            return;
        }
        // Progress runs from 0 to size-1, one step per item, so it can index items directly.
        this.seekBar.setMax(list.size() - 1);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                CustomCompileParamView customCompileParamView = CustomCompileParamView.this;
                // The progress i stays within 0..max, which matches the indices of items.
                customCompileParamView.selectedItem = (CompileParamItem) customCompileParamView.items.get(i);
                CustomCompileParamView.this.applyTextStyles(i);
                customCompileParamView.moveThumb(customCompileParamView.computeThumbOffset(i));
            }
        });
        int i = 0;
        this.items.clear();
        this.tabContainer.removeAllViews();
        this.items.addAll(list);
        this.positions = new ArrayList(this.items.size());
        // size counts the gaps between items, e.g. 5 items give 4.
        int size = this.items.size() - 1;
        // Labels gain 4dp of extra width only when there are more than three items.
        int padding = size > 2 ? DensityUtils.dpToPx(4.0f) : 0;
        // Track width is split over the gaps, with at least 1 to avoid dividing by zero for a
        // single item; e.g. a 400px track and 5 items give itemWidth 100.
        this.itemWidth = (int) (((this.track.getRight() - this.track.getLeft()) * 1.0f) / Math.max(size, 1));
        int selectedIndex = 0;
        while (i < this.items.size()) {
            CompileParamItem item = this.items.get(i);
            // If several items are marked selected, the last one wins for progress, selectedItem
            // and the thumb.
            if (item.isSelected()) {
                // The listener is already set, so this also runs onProgressChanged, which reads
                // items and restyles existing labels; items was filled above, so the lookup
                // succeeds.
                this.seekBar.setProgress(i);
                this.selectedItem = item;
                selectedIndex = i;
            }
            this.positions.add(Integer.valueOf(this.itemWidth * i));
            TextView textView = new TextView(getContext());
            textView.setText(item.getText());
            if (item.isSelected()) {
                textView.setTextSize(this.textSizeSelected);
                textView.setTextColor(getResources().getColor(ColorResIds.text_selected));
            } else {
                textView.setTextColor(getResources().getColor(ColorResIds.text_normal));
                textView.setTextSize(this.textSizeNormal);
            }
            View view = new View(getContext());
            int dimensionPixelOffset = getContext().getResources().getDimensionPixelOffset(DimenRes.dot_size);
            view.setLayoutParams(new LinearLayout.LayoutParams(dimensionPixelOffset, dimensionPixelOffset));
            // End labels take half a gap plus padding and hug their outer edge (gravity 3 is left,
            // 5 is right); middle labels share the rest and center (17).
            if (i == 0) {
                textView.setLayoutParams(new LinearLayout.LayoutParams((this.itemWidth / 2) + padding, -2));
                textView.setGravity(3);
            } else if (i == this.items.size() - 1) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((this.itemWidth / 2) + padding, -2);
                layoutParams.rightMargin = DensityUtils.dpToPx(2.0f);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(5);
            } else {
                // E.g. itemWidth 100, 5 items (size 4), padding 4 px: width is (400 - 1 - 8) / 4 -
                // 1 = 96.
                textView.setLayoutParams(new LinearLayout.LayoutParams((((this.itemWidth * size) - 1) - (padding * 2)) / size - 1, -2));
                textView.setGravity(17);
                int halfDotSize = dimensionPixelOffset / 2;
            }
            this.tabContainer.addView(textView);
            i++;
        }
        // selectedIndex stays 0 when no item is marked selected, so the thumb then rests at the
        // left edge.
        moveThumb(computeThumbOffset(selectedIndex));
    }

    public final void applyTextStyles(int i) {
        // Does nothing before labels exist; otherwise styles only the child at index i as selected
        // and resets every other label.
        if (this.tabContainer == null || this.tabContainer.getChildCount() <= 0) {
            return;
        }
        for (int index = 0; index < this.tabContainer.getChildCount(); index++) {
            View childAt = this.tabContainer.getChildAt(index);
            if (childAt != null && (childAt instanceof TextView)) {
                if (index == i) {
                    TextView textView = (TextView) childAt;
                    textView.setTextSize(this.textSizeSelected);
                    textView.setTextColor(getResources().getColor(ColorResIds.text_selected));
                } else {
                    TextView textView2 = (TextView) childAt;
                    textView2.setTextColor(getResources().getColor(ColorResIds.text_normal));
                    textView2.setTextSize(this.textSizeNormal);
                }
            }
        }
    }

    /**
     * Read only when labels are styled, so a change affects labels built or restyled afterward.
     */
    public void setTextSizeNormal(int i) {
        this.textSizeNormal = i;
    }

    /**
     * Like the normal size, this applies only to labels styled after the call.
     */
    public void setTextSizeSelected(int i) {
        this.textSizeSelected = i;
    }

    public void setOnFunctionSelectedListener(OnFunctionSelectedListener onFunctionSelectedListener) {
    }
}
