// Stand-in for the Poly cashier SDK's coupon list (com.baidu.poly.widget.coupon.CouponListView): a list of the coupons
// by their text, that reports the one picked.
package com.baidu.poly.widget.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.poly.wallet.calculate.CalculatePriceCallBack;

import java.util.ArrayList;
import java.util.List;

public class CouponListView extends FrameLayout {
    public interface OnCouponListListener {
        void onShowLoading();

        void onHideLoading();

        void onCouponSelected(boolean result, CouponEntity.CouponItem item);

        void onCalculatePrice(boolean result, CouponEntity.CouponItem item, CalculatePriceCallBack callBack);
    }

    private final ListView list;
    private List<CouponEntity.CouponItem> items;
    private OnCouponListListener listener;

    public CouponListView(Context context) {
        this(context, null);
    }

    public CouponListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        addView(list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (items == null || position >= items.size()) {
                return;
            }
            for (CouponEntity.CouponItem item : items) {
                item.isSelected = 0;
            }
            items.get(position).isSelected = 1;
            if (listener != null) {
                listener.onCouponSelected(true, items.get(position));
            }
        });
    }

    public void setData(List<CouponEntity.CouponItem> items, Object extra) {
        this.items = items;
        List<String> labels = new ArrayList<>();
        if (items != null) {
            for (CouponEntity.CouponItem item : items) {
                labels.add(item.payText == null ? "" : item.payText);
            }
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
    }

    public void setListener(OnCouponListListener listener) {
        this.listener = listener;
    }

    public CouponEntity.CouponItem getSelectedItem() {
        if (items != null) {
            for (CouponEntity.CouponItem item : items) {
                if (item.isSelected == 1) {
                    return item;
                }
            }
        }
        return null;
    }
}
