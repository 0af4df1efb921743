/*
 * Shows a list of coupons as a full-width sheet at the bottom of the screen and reports the user's
 * choice through OnChooseCouponListener. The close button and a cancel (back key or touch outside)
 * both report false with the item the list currently marks as selected. Once update has installed
 * its callback, a pick inside CouponListView closes the dialog and forwards the list's own result
 * and item. Price calculation requests from the list are answered at once with status 0.
 */
package com.baidu.poly.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.poly.R;
import com.baidu.poly.wallet.calculate.CalculatePriceCallBack;
import com.baidu.poly.widget.coupon.CouponEntity;
import com.baidu.poly.widget.coupon.CouponListView;

import java.util.List;

public class CouponListDialog extends Dialog {

    /**
     * Receives false with the list's currently selected item when the dialog is closed or
     * cancelled. After a pick, it receives the flag and item passed by the list.
     */
    public interface OnChooseCouponListener {

        void onSelectedResult(boolean result, CouponEntity.CouponItem item);
    }

    public CouponListDialog(Context context) {
        this(context, R.style.CashierSDK_CommonDialog);
    }

    private FrameLayout titleContainer;
    private ImageView closeButton;
    private CouponListView couponListView;
    /**
     * May be null. It is read when each event fires, so it can be set before or after update.
     */
    private OnChooseCouponListener listener;

    public void setListener(OnChooseCouponListener listener) {
        this.listener = listener;
    }

    private CouponListDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        this.setContentView(R.layout.dialog_couponlist_cashiersdk);

        // Bottom gravity plus MATCH_PARENT width makes the dialog a full-width bottom sheet whose
        // height follows its content.
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.cashier_coupon_dialog_anim);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        couponListView = findViewById(R.id.cashier_couponlist_view);
        titleContainer = findViewById(R.id.cashier_fl_title_content);
        titleContainer.setVisibility(View.GONE);

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the OnCancelListener below, so one tap on close produces
                // exactly one report.
                if (couponListView != null && listener != null) {
                    listener.onSelectedResult(false, couponListView.getSelectedItem());
                }

                CouponListDialog.this.dismiss();
            }
        });

        // Covers the back key and touch outside. The dialog is already closing here, so it is not
        // dismissed again.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (couponListView != null && listener != null) {
                    listener.onSelectedResult(false, couponListView.getSelectedItem());
                }

            }
        });
    }

    /**
     * Must be called before any pick can reach the listener. Each call replaces the list's data
     * and its callback.
     */
    public void update(List<CouponEntity.CouponItem> itemList) {
        if (couponListView != null) {
            couponListView.setData(itemList, null);
            couponListView.setListener(new CouponListView.OnCouponListListener() {
                @Override
                public void onShowLoading() {

                }

                @Override
                public void onHideLoading() {

                }

                @Override
                public void onCouponSelected(boolean result, CouponEntity.CouponItem item) {
                    // The dialog closes before the listener is told. Because dismiss bypasses the
                    // cancel listener, the listener gets no extra false report.
                    CouponListDialog.this.dismiss();
                    if (listener != null) {
                        listener.onSelectedResult(result, item);
                    }

                }

                @Override
                public void onCalculatePrice(boolean result, CouponEntity.CouponItem item,
                        CalculatePriceCallBack callBack) {
                    // No price is computed. Status 0 is returned synchronously, so the list never
                    // waits on this dialog.
                    CalculatePriceCallBack.Data data = new CalculatePriceCallBack.Data();
                    data.statusCode = 0;
                    callBack.onResult(data);
                }
            });
        }

    }

}
