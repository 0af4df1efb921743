/*
 * Fragment for single-field text input that sits above the soft keyboard. onCreate reads the
 * keyboard height and starting text from the arguments. initView then finds the views, sets the
 * root's bottom margin to that height, wires the confirm, clear and text-change handlers, and
 * loads the starting text. The text watcher shows the clear button only when there is text. It
 * shows a character counter only when the text wraps past one line, and locks the length once the
 * adjusted count reaches 50. A keyboard observer is registered with the host activity in onAttach
 * and unregistered in onDetach. Confirm, text change and a keyboard report of 0 each call
 * getCallback, which returns null here.
 */
package com.baidu.tzeditor.view.editview;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.model.BaseFragment;
import com.baidu.tzeditor.base.utils.KeyboardUtils;
import com.baidu.tzeditor.base.utils.KeyboardObserver;

public class InputFragment extends BaseFragment {

    public int keyboardHeight;
    public String content;
    public EditText inputEditText;
    public View clearView;
    public View rootView;
    public View confirmView;

    public KeyboardObserver keyboardObserver = new KeyboardObserver();

    /**
     * Receives an int from KeyboardObserver and looks up the callback only when that value is 0.
     */
    public KeyboardUtils.OnKeyboardListener keyboardListener = i -> {
        if (i == 0) {
            getCallback();
        }
    };
    private InputCallback getCallback() {
        return null;
    }
    public TextView countView;


    @Override
    public int bindLayout() {
        return R.layout.fragment_input;
    }

    /**
     * Casts to FrameLayout.LayoutParams, so root_input must sit in a FrameLayout, or this throws.
     * rootView must already be assigned, and a view with no params is left unchanged.
     */
    public final void updateBottomMargin() {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) rootView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        layoutParams.bottomMargin = keyboardHeight;
        rootView.setLayoutParams(layoutParams);
    }

    @Override
    public void initView(View rootView) {
        this.rootView = rootView.findViewById(R.id.root_input);
        inputEditText = rootView.findViewById(R.id.et_input);
        confirmView = rootView.findViewById(R.id.iv_confirm);
        clearView = rootView.findViewById(R.id.clear_input);
        countView = rootView.findViewById(R.id.input_count);

        confirmView.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(v);
            getCallback();
        });

        // keyboardHeight is already set here because onCreate runs before the view is created.
        updateBottomMargin();
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getCallback();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
                // getLineCount reflects the current layout, so wrapped lines count as well as
                // typed breaks.
                int line = inputEditText.getLineCount();
                if (line > 1) {
                    countView.setVisibility(View.VISIBLE);
                    int inputCount = s.length();
                    if (line > 1) {
                        // Subtracts one per extra line. For example, 30 characters over 2 lines
                        // shows 29.
                        inputCount = inputCount - (line - 1);
                    }
                    String surplusStr = getContext().getString(R.string.max_progress_input_text_count);
                    if (inputCount >= 50) {
                        // inputCount + line - 1 equals s.length(), so the filter caps the text at
                        // its current length. For example, 52 characters on 3 lines gives 50 and a
                        // cap of 52.
                        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(inputCount + line - 1)};
                        inputEditText.setFilters(filters);
                        SpannableString spannableString = new SpannableString("50" + surplusStr);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_f2624d));
                        // Colours only the two digits of "50"; the suffix from the string resource
                        // keeps the default colour.
                        spannableString.setSpan(colorSpan, 0, "50".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        countView.setText(spannableString);
                    } else {
                        countView.setText(inputCount + surplusStr);
                    }
                } else {
                    countView.setVisibility(View.GONE);
                }
            }
        });

        // Setting empty text fires afterTextChanged, which hides the clear button and the counter.
        clearView.setOnClickListener(v -> inputEditText.setText(""));

        // Loading the text here, after the watcher is attached, makes the clear button and counter
        // match the starting content at once.
        inputEditText.setText(content);
        inputEditText.requestFocus();
        inputEditText.performClick();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registration needs the host activity, so it is skipped when none is attached.
        if (getActivity() == null) {
            return;
        }
        keyboardObserver.register(getActivity(), keyboardListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle defaults apply for missing keys: a height of 0 and null content.
            keyboardHeight = bundle.getInt("keyboard_height");
            content = bundle.getString("input_content");
        }
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() == null) {
            return;
        }
        // Pairs with the registration in onAttach; this is skipped when there is no activity.
        keyboardObserver.unregister(getActivity());
    }

    public interface InputCallback {
    }
}
