// Stand-in for the Poly cashier SDK's message dialog (com.baidu.poly.widget.CommonDialog): a plain Dialog with a
// title, a message and one or two buttons, each calling its listener with the dialog.
package com.baidu.poly.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonDialog extends Dialog {

    public interface OnButtonClinckListener {
        void onClick(Dialog dialog);
    }

    public abstract static class ButtonViewEntity {
        public abstract String getButtonText();

        public abstract OnButtonClinckListener getClickListener();
    }

    private CommonDialog(Context context, Builder builder) {
        super(context);
        int pad = Math.round(20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(17);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(content);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (final ButtonViewEntity entity : builder.buttons) {
            Button button = new Button(context);
            button.setText(entity.getButtonText());
            button.setOnClickListener(v -> {
                OnButtonClinckListener listener = entity.getClickListener();
                if (listener != null) {
                    listener.onClick(CommonDialog.this);
                } else {
                    dismiss();
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(buttons);
        setContentView(root);
    }

    public static class Builder {
        private CharSequence title;
        private CharSequence content;
        private ButtonViewEntity[] buttons = new ButtonViewEntity[0];

        public Builder setTitleText(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setButtonEntity(ButtonViewEntity... buttons) {
            this.buttons = buttons;
            return this;
        }

        public Builder setMaxButtonEntities(ButtonViewEntity... buttons) {
            return setButtonEntity(buttons);
        }

        public Builder setSingleButtonEntity(ButtonViewEntity button) {
            return setButtonEntity(button);
        }

        public CommonDialog build(Context context) {
            return new CommonDialog(context, this);
        }
    }
}
