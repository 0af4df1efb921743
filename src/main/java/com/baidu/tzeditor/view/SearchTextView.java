/*
 * Wraps a search EditText with a clear icon. The text watcher shows the icon only while the field
 * is non-empty, and tapping the icon empties the field and hides the keyboard. Pressing the
 * keyboard's search action or losing focus both lead to dismissSearch, which clears focus and
 * hides the soft input. OnSearchListener declares no methods and is used nowhere here.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.KeyboardUtils;

public class SearchTextView extends RelativeLayout {
    public EditText searchInput;
    public ImageView clearButton;

    public static interface OnSearchListener {
    }


    public SearchTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SearchTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Unlike the other accessors this has no null check, so it relies on initView having found the
     * input.
     */
    public String getCurrentText() {
        return searchInput.getText().toString();
    }

    public void setSearchText(String showText) {
        if (searchInput != null) {
            searchInput.setText(showText);
        }
    }

    /**
     * 获取输入框
     */
    public View getInput() {
        return searchInput;
    }

    public void clearInputFocus() {
        if (searchInput != null) {
            searchInput.clearFocus();
        }
    }

    public void dismissSearch() {
        if (searchInput != null) {
            // When the input held focus, clearing it fires the focus listener below, which calls
            // dismissSearch again. This method therefore runs nested once, and the keyboard is
            // hidden twice.
            clearInputFocus();
            KeyboardUtils.hideSoftInput(searchInput);
        }
    }

    public final void initView(Context context) {
        View searchView = LayoutInflater.from(getContext()).inflate(R.layout.view_search, this);
        searchInput = searchView.findViewById(R.id.et_search_view);
        clearButton = searchView.findViewById(R.id.iv_clear);
        // Starts hidden; afterTextChanged toggles it from then on.
        clearButton.setVisibility(GONE);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isEmpty is true for null or for zero length.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the clear icon.
                searchInput.setText("");
                KeyboardUtils.hideSoftInput(searchInput);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; any other action returns false and
                // keeps the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索操作
                    dismissSearch();
                    return true;
                }
                return false;
            }
        });
        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//取消
                    dismissSearch();
                }
            }
        });
    }

}
