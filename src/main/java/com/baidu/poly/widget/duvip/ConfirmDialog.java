/*
 * Shows a two-button confirmation dialog built from a fixed layout and dialog style. Builder
 * collects the title, message and two ButtonInfo values. Its create method then builds the dialog,
 * fills in both texts and wires the buttons through the static setTexts and setButtons helpers,
 * which reach the private binders. Each button click goes to its ButtonInfo listener together with
 * the dialog, and the dialog is not dismissed by the class itself.
 */
package com.baidu.poly.widget.duvip;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.poly.R;

public class ConfirmDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Inflates the layout and looks up all four views at once, so the fields are ready before any
     * text or button is bound.
     */
    private ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        bindViews();
    }

    public ConfirmDialog(Context context) {
        this(context, R.style.CashierSDK_CommonDialog);
    }
    private void bindViews() {
        setContentView(R.layout.poly_sdk_dialog_right_info);
        titleView = (TextView) findViewById(R.id.cashiersdk_dialog_rightinfo_tv_title);
        contentView = (TextView) findViewById(R.id.cashiersdk_dialog_rightinfo_tv_content);
        leftButton = (TextView) findViewById(R.id.cashiersdk_dialog_rightinfo_btn_left);
        rightButton = (TextView) findViewById(R.id.cashiersdk_dialog_rightinfo__btn_right);
    }

    /**
     * Each ButtonInfo's text is read once, but its listener is fetched again on every click, so a
     * ButtonInfo may hand back a different listener later; a null listener makes that click do
     * nothing.
     */
    private void bindButtons(final ButtonInfo left, final ButtonInfo right) {
        leftButton.setText(left.getText());
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (left.getListener() != null) {
                    left.getListener().onClick(ConfirmDialog.this);
                }
            }
        });

        rightButton.setText(right.getText());
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (right.getListener() != null) {
                    right.getListener().onClick(ConfirmDialog.this);
                }
            }
        });
    }

    private void updateTexts(String title, String message) {
        titleView.setText(title);
        contentView.setText(message);
    }

    public static void setTexts(ConfirmDialog dialog, String title, String message) {
        dialog.updateTexts(title, message);
    }

    public static void setButtons(ConfirmDialog dialog, ButtonInfo left, ButtonInfo right) {
        dialog.bindButtons(left, right);
    }

    public interface ButtonClickListener {
        void onClick(Dialog dialog);
    }

    public static abstract class ButtonInfo {
        public abstract String getText();

        public abstract ButtonClickListener getListener();
    }

    public static class Builder {
        private String message;
        private String title;
        private ButtonInfo leftButton;
        private ButtonInfo rightButton;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setButtons(ButtonInfo left, ButtonInfo right) {
            this.leftButton = left;
            this.rightButton = right;
            return this;
        }

        /**
         * Title and message may be null and are passed straight to the views. Buttons are bound
         * only when both are set; otherwise they keep the layout's text and get no listener from
         * this class.
         */
        public ConfirmDialog create(Context context) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            ConfirmDialog.setTexts(dialog, title, message);
            if (leftButton != null && rightButton != null) {
                ConfirmDialog.setButtons(dialog, leftButton, rightButton);
            }
            return dialog;
        }
    }
}
