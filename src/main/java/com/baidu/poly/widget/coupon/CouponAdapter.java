/*
 * Builds the rows of a coupon picker list from coupon items. Each item is drawn in one of three
 * forms chosen by its type: a "no coupon" row (type -1), a rights info row (type -100), or a
 * regular coupon card. setData must be called before any row appears; it stores the items, the
 * listener and a flag that turns off the confirmation step for rights coupons. Row clicks report
 * statistics events and reach the outside only through the listener. Toggling rights picks a new
 * coupon through CouponUtils, whose static cached best choice is also used by other callers.
 */
package com.baidu.poly.widget.coupon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.poly.R;
import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsUtil;
import com.baidu.poly.util.ArtifactFile;
import com.baidu.poly.util.DimenUtil;
import com.baidu.poly.util.PriceUtil;
import com.baidu.poly.widget.coupon.CouponEntity.CouponItem;
import com.baidu.poly.widget.duvip.ConfirmDialog;
import com.baidu.poly.widget.duvip.RightInfoView;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context mContext;
    private List<CouponEntity.CouponItem> couponItems;
    private OnCouponSelectListener listener;
    /**
     * When true, coupons with isRight == 1 are selected directly instead of through the
     * confirmation dialog; it is set only by setData.
     */
    private boolean noRightSelect;

    public CouponAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The list is null until setData runs, so the view shows no rows before data arrives.
        return couponItems == null ? 0 : couponItems.size();
    }

    public void setData(List<CouponItem> couponItems, boolean noUseRight, OnCouponSelectListener couponItemSelectListener) {
        this.couponItems = couponItems;
        this.listener = couponItemSelectListener;
        this.noRightSelect = noUseRight;
        // The caller's list is kept by reference, so changes made to it later appear at the next
        // refresh; notifyDataSetChanged makes the list call getCount and getView again.
        notifyDataSetChanged();
    }

    @Override
    public CouponEntity.CouponItem getItem(int position) {
        // Only the upper bound is checked, so callers must pass positions from 0 to getCount() -
        // 1, and this also requires setData to have supplied a non-null list.
        if (position < couponItems.size()) {
            return couponItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CouponEntity.CouponItem couponItem = getItem(position);
        if (couponItem == null) {
            return convertView;
        }
        if (convertView == null) {
            // A new row is inflated without being attached to the parent, and its ViewHolder is
            // stored as the tag so a recycled row can skip the child lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_list_item, null, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        if (convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // Each branch hides the sections that the other branches show, because a recycled row
            // may still show another type's layout.
            if (couponItem.type == -1) {//不使用优惠券
                viewHolder.couponItemLayout.setVisibility(View.GONE);
                viewHolder.rightInfoView.setVisibility(View.GONE);
                viewHolder.noUseItemLayout.setVisibility(View.VISIBLE);
                viewHolder.noUseTitle.setText(couponItem.payText);
                viewHolder.noUseSelectIcon.setSelected(couponItem.isSelected == 1);
                viewHolder.tagView.setVisibility(View.GONE);
            } else if (couponItem.type == -100) {
                viewHolder.couponItemLayout.setVisibility(View.GONE);
                viewHolder.noUseItemLayout.setVisibility(View.GONE);
                viewHolder.rightInfoView.setVisibility(View.VISIBLE);
                // The reset runs on every bind because the same RightInfoView is reused for
                // different rows.
                viewHolder.rightInfoView.resetLayout();
                viewHolder.rightInfoView.bindInfo(couponItem.rightInfoEntity);
            } else {
                viewHolder.rightInfoView.setVisibility(View.GONE);
                viewHolder.noUseItemLayout.setVisibility(View.GONE);
                viewHolder.couponItemLayout.setVisibility(View.VISIBLE);
                //标题
                if (couponItem.title == 1) {//vip
                    viewHolder.leftContent.setBackgroundResource(R.drawable.poly_sdk_conpon_item_background_vip_left);
                    viewHolder.rightContent.setBackgroundResource(R.drawable.poly_sdk_conpon_item_background_vip_right);
                    viewHolder.dividerLine.setBackgroundResource(R.drawable.poly_sdk_coupon_item_vip_line);
                    viewHolder.tagView.setBackgroundResource(R.drawable.discount_coupon_background_vip_tag);
                    viewHolder.tagView.setVisibility(View.VISIBLE);

                } else if (couponItem.title == 0) {//优惠券
                    viewHolder.leftContent.setBackgroundResource(R.drawable.cashersdk_conpon_item_background_left);
                    viewHolder.rightContent.setBackgroundResource(R.drawable.cashersdk_conpon_item_background_right);
                    viewHolder.dividerLine.setBackgroundResource(R.drawable.coupon_item_line);
                    viewHolder.tagView.setVisibility(View.GONE);
                }
                //标题
                viewHolder.titleView.setText(couponItem.payText);
                //副标题
                if (TextUtils.isEmpty(couponItem.validInfo)) {
                    viewHolder.subtitleView.setVisibility(View.GONE);
                } else {
                    viewHolder.subtitleView.setVisibility(View.VISIBLE);
                    viewHolder.subtitleView.setText(couponItem.validInfo);
                }
                viewHolder.selectIcon.setSelected(couponItem.isSelected == 1);
                //优惠金额
                String couponMoney = "" + PriceUtil.formatPrice(couponItem.cutMoney);
                SpannableString spannableStringMoney = new SpannableString(couponMoney);
                spannableStringMoney.setSpan(new AbsoluteSizeSpan(DimenUtil.toPixel(mContext, 14.0F)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                float textPriceSize = ArtifactFile.fitTextSize(mContext, Typeface.DEFAULT_BOLD, 60, 32, couponMoney);
                viewHolder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textPriceSize);
                viewHolder.priceView.setText(spannableStringMoney);
            }
            // A rights row takes its click on rightInfoView, not on the whole row. The click
            // reports event "304" and toggles the rights.
            if (couponItem.type == -100 && couponItem.rightInfoEntity != null) {
                viewHolder.rightInfoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtil.report(new StatisticsEvent("304"));
                        applyCouponSelection(couponItem);
                    }
                });

            } else {
                // For a rights coupon with confirmation on, clicking an unselected item opens the
                // dialog and reports "305" and "306"; the coupon is selected only if the user
                // confirms. An item that is already selected ignores clicks here and in the branch
                // below.
                if (couponItem.isRight == 1 && !noRightSelect) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null && couponItem.isSelected != 1) {
                                showConfirmDialog(couponItem);
                                StatisticsUtil.report(new StatisticsEvent("305"));
                                StatisticsUtil.report(new StatisticsEvent("306"));
                            }
                        }
                    });
                } else {
                    // All other coupons, and rights coupons when noRightSelect is set, are passed
                    // straight to onCouponSelected and report "305".
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null && couponItem.isSelected != 1) {
                                listener.onCouponSelected(couponItem);
                                StatisticsUtil.report(new StatisticsEvent("305"));
                            }
                        }
                    });
                }
            }
        }
        return convertView;
    }

    //切换权益状态，并重新选取优惠券
    private void applyCouponSelection(CouponEntity.CouponItem target) {

        // The rights are flipped against their current state: isOpened != 1 means they are being
        // turned on. For example, isOpened 0 gives isOpenRight true, so the first item with
        // defaultRight == 1 is tried first. If no such item exists, or the rights are being turned
        // off, pickBestFromList chooses, and it may return its cached coupon. The result may be
        // null, and it is still passed to onCouponSelected. Dereferencing rightInfoEntity depends
        // on the non-null check done before this is called.
        if (listener != null) {
            boolean isOpenRight = target.rightInfoEntity.isOpened != 1;
            listener.onRightToggled(isOpenRight);
            CouponItem defaultRightsCoupon = null;
            if (isOpenRight) {
                defaultRightsCoupon = CouponUtils.findDefaultInList(couponItems);
            }

            if (defaultRightsCoupon == null) {
                defaultRightsCoupon = CouponUtils.pickBestFromList(couponItems, isOpenRight);
            }
            listener.onCouponSelected(defaultRightsCoupon);
        }
    }

    /**
     * If the item has no confirmDialog data, no dialog is shown and nothing is selected, but the
     * caller still reports its events.
     */
    private void showConfirmDialog(final CouponEntity.CouponItem couponItem) {
        if (mContext == null || couponItem == null || couponItem.confirmDialog == null) {
            return;
        }
        // The first button reports "308" and only dismisses. The second button reports "307",
        // turns rights on and selects this coupon.
        new ConfirmDialog.Builder()
                .setTitle(couponItem.confirmDialog.title)
                .setMessage(couponItem.confirmDialog.content)
                .setButtons(new ConfirmDialog.ButtonInfo() {
                    @Override
                    public String getText() {
                        return couponItem.confirmDialog.exitTxt;
                    }

                    @Override
                    public ConfirmDialog.ButtonClickListener getListener() {
                        return new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                StatisticsUtil.report(new StatisticsEvent("308"));
                                dialog.dismiss();
                            }
                        };
                    }
                }, new ConfirmDialog.ButtonInfo() {
                    @Override
                    public String getText() {
                        return couponItem.confirmDialog.confirmTxt;
                    }

                    @Override
                    public ConfirmDialog.ButtonClickListener getListener() {
                        return new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                if (listener != null) {
                                    // The rights are switched on before the coupon is selected, so
                                    // the listener sees the new rights state by the time it
                                    // handles the selection.
                                    listener.onRightToggled(true);
                                    listener.onCouponSelected(couponItem);
                                }
                                StatisticsUtil.report(new StatisticsEvent("307"));
                                dialog.dismiss();
                            }
                        };
                    }
                }).create(mContext).show();
    }

    public static class ViewHolder {
        LinearLayout leftContent;
        FrameLayout rightContent;
        View dividerLine;
        TextView titleView;
        TextView subtitleView;
        ImageView selectIcon;
        TextView priceView;
        ImageView tagView;
        LinearLayout noUseItemLayout;
        LinearLayout couponItemLayout;
        TextView noUseTitle;
        ImageView noUseSelectIcon;
        RightInfoView rightInfoView;

        /**
         * The child views are looked up once for each inflated row. Any id missing from
         * coupon_list_item leaves its field null.
         */
        public ViewHolder(View view) {
            leftContent = view.findViewById(R.id.ll_left_content);
            rightContent = view.findViewById(R.id.fl_right_content);
            dividerLine = view.findViewById(R.id.view_line);
            titleView = view.findViewById(R.id.coupon_title);
            subtitleView = view.findViewById(R.id.coupon_subtitle);
            selectIcon = view.findViewById(R.id.select_icon);
            priceView = view.findViewById(R.id.cashersdk_tv_coupon_price);
            tagView = view.findViewById(R.id.coupon_tag);
            noUseItemLayout = view.findViewById(R.id.coupon_no_use_item_ll);
            couponItemLayout = view.findViewById(R.id.coupon_item_ll);
            noUseTitle = view.findViewById(R.id.coupon_no_use_title);
            noUseSelectIcon = view.findViewById(R.id.select_no_use_icon);
            rightInfoView = view.findViewById(R.id.coupon_duvip_explain_item);
        }
    }

    /**
     * onRightToggled receives true when the rights are being turned on and false when they are
     * being turned off.
     */
    public interface OnCouponSelectListener {
        void onCouponSelected(CouponEntity.CouponItem couponItem);

        void onRightToggled(boolean requestSelectRights);
    }
}
