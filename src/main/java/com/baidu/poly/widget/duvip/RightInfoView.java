/*
 * Renders one selectable membership item: a title, a price with its unit, an assist title, a grid
 * of icon-and-text assist items, a check icon and an expandable detail area. setData or bindInfo
 * fills the views from a DuVipItem. A selector tap either shows a tip, when the item arrived
 * selected, or asks the DuVipSelectListener to switch the selection, updating the icon only once
 * the price callback reports success. A detail tap animates the content height between 88dp and
 * 164dp and turns the arrow, while resetLayout fixes the view in its open form.
 */
package com.baidu.poly.widget.duvip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.poly.R;
import com.baidu.poly.image.ImageLoader2;
import com.baidu.poly.core.vip.CountdownManager;
import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsUtil;
import com.baidu.poly.util.DimenUtil;
import com.baidu.poly.util.Logger;
import com.baidu.poly.util.PriceFormatUtil;
import com.baidu.poly.wallet.calculate.CalculatePriceCallBack;
import com.baidu.poly.widget.toast.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RightInfoView extends FrameLayout implements View.OnClickListener {

    private Context context;

    private FrameLayout itemContent;
    private ImageView selectIcon;

    private LinearLayout selectorLayout;
    private TextView titleView;
    private TextView priceView;
    private TextView priceUnitView;
    private LinearLayout detailItem;
    private TextView assistTitleView;
    private ImageView arrowsView;
    private View dotLineView;
    private LinearLayout assistContent;
    private ValueAnimator expandAnimator;

    /**
     * Starts false, so the first detail tap animates from 88dp up to 164dp.
     */
    private boolean expanded;
    /**
     * Set to true by setData when an item arrives already selected and never cleared afterwards,
     * so from then on selector taps show the tip instead of toggling.
     */
    private boolean defaultSelected;

    public RightInfoView(Context context) {
        this(context, null);
    }

    public RightInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.poly_sdk_right_info_view, this, true);
        itemContent = (FrameLayout) findViewById(R.id.fl_du_vip_item_content);
        selectorLayout = (LinearLayout) findViewById(R.id.ll_du_vip_selector);
        titleView = (TextView) findViewById(R.id.tv_du_vip_title);
        priceView = (TextView) findViewById(R.id.tv_du_vip_price);
        priceUnitView = (TextView) findViewById(R.id.tv_du_vip_price_unit);
        selectIcon = (ImageView) findViewById(R.id.iv_du_vip_item_select_view);
        detailItem = (LinearLayout) findViewById(R.id.ll_du_vip_detail_item);
        assistTitleView = (TextView) findViewById(R.id.tv_du_vip_assist_title);
        arrowsView = (ImageView) findViewById(R.id.du_vip_item_arrows);
        assistContent = (LinearLayout) findViewById(R.id.ll_du_vip_assist_content);
        dotLineView = findViewById(R.id.view_right_info_dot_line);
        // Draws the dot line view in software; if that throws, the error is logged and setup goes
        // on.
        try {
            dotLineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        detailItem.setOnClickListener(this);
        selectorLayout.setOnClickListener(this);
    }

    private DuVipItem info;

    /**
     * A selector tap logs one event, then shows the tip or requests a toggle, then logs a second
     * event carrying the default and current selection from CountdownManager. A JSONException just
     * leaves that extra incomplete.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_du_vip_selector) {
            StatisticsUtil.onEvent(new StatisticsEvent("301"));
            if (defaultSelected) {
                showTip();
            } else {
                toggleVip();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("default", CountdownManager.getInstance().getDefaultSelected());
                jsonObject.put("selected", CountdownManager.getInstance().getSelected());
            } catch (JSONException e) {
            }
            StatisticsUtil.onEvent(new StatisticsEvent("5").setExtra(jsonObject));

        } else if (v.getId() == R.id.ll_du_vip_detail_item) {
            toggleDetail();
        }
    }

    private DuVipSelectListener listener;
    /**
     * Static, so one value is shared by every RightInfoView instance; each bindInfo call
     * overwrites it and each successful toggle flips it.
     */
    public static boolean checked;

    /**
     * Does nothing without both a listener and an item. It requests the opposite of checked, and
     * changes checked, info.selected and the icon only on status 0. For example, with checked
     * false, a request for true answered with status 0 sets checked to true and info.selected to
     * 1. A null result is ignored, and any other status goes to onSelectFailed with its message.
     */
    private void toggleVip() {
        if (listener != null && info != null) {
            listener.requestToggle(!checked, new CalculatePriceCallBack() {
                @Override
                public void onResult(Data data) {
                    if (data == null) {
                        return;
                    }
                    switch (data.statusCode) {
                        case 0:
                            checked = !checked;
                            info.selected = checked ? 1 : 0;
                            selectIcon.setImageResource(checked ? R.drawable.poly_sdk_vip_checked :
                                    R.drawable.poly_sdk_vip_unchecked);
                            listener.onSelectSuccess();
                            break;
                        case 1:
                            listener.onSelectFailed(data.statusCode, data.message);
                            break;
                        default:
                            listener.onSelectFailed(data.statusCode, data.message);
                            break;
                    }
                }
            });
        }
    }

    private void showTip() {
        // The toast and its event appear only when both the item and its tip info exist.
        if (info != null && info.tipInfo != null) {
            ToastUtil.showSimple(getContext(), info.tipInfo.message);
            StatisticsUtil.onEvent(new StatisticsEvent("312"));
        }
    }

    private void toggleDetail() {
        // Ignores taps while a height animation is still running, so expanded cannot get out of
        // step with the height being animated.
        if (expandAnimator != null && expandAnimator.isRunning()) {
            return;
        }
        expanded = !expanded;
        // Opening animates from 88dp to 164dp and closing from 164dp to 88dp, both converted to
        // pixels for the current density.
        int start = expanded ? DimenUtil.dp2px(context, 88) : DimenUtil.dp2px(context, 164);
        int end = expanded ? DimenUtil.dp2px(context, 164) : DimenUtil.dp2px(context, 88);
        if (expanded) {
            StatisticsUtil.onEvent(new StatisticsEvent("302"));
        } else {
            StatisticsUtil.onEvent(new StatisticsEvent("303"));
        }
        expandAnimator = ValueAnimator.ofInt(start, end);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writes each animated pixel value into the content's layout height and requests a
                // layout, so the change shows frame by frame.
                itemContent.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                itemContent.requestLayout();
            }
        });
        expandAnimator.setDuration(200);
        expandAnimator.setInterpolator(new AccelerateInterpolator());
        expandAnimator.start();

        // The arrow turns about its centre from 0 to -180 degrees when opening and back to 0 when
        // closing; fill-after keeps the final angle after the 300 ms run.
        Animation arrowsAnim = new RotateAnimation(expanded ? 0 : -180,
                expanded ? -180 : 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        arrowsAnim.setDuration(300);
        arrowsAnim.setFillAfter(true);
        arrowsAnim.setInterpolator(new AccelerateInterpolator());
        arrowsView.startAnimation(arrowsAnim);
    }

    /**
     * Fixes the content at the open height of 164dp with 5dp side margins, hides the arrow and
     * sets the check icon's right margin to 22dp.
     */
    public void resetLayout() {
        arrowsView.setVisibility(View.GONE);
        itemContent.getLayoutParams().height = DimenUtil.dp2px(context, 164);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) itemContent.getLayoutParams();
        frameLayoutParams.rightMargin = DimenUtil.dp2px(context, 5);
        frameLayoutParams.leftMargin = DimenUtil.dp2px(context, 5);
        itemContent.setLayoutParams(frameLayoutParams);
        itemContent.requestLayout();

        LinearLayout.LayoutParams selectIconLayoutParams = (LinearLayout.LayoutParams) selectIcon.getLayoutParams();
        selectIconLayoutParams.rightMargin = DimenUtil.dp2px(context, 22);
        selectIcon.setLayoutParams(selectIconLayoutParams);
        selectIcon.requestLayout();

        // Turns off selector taps and gives the detail row and assist content empty listeners, so
        // taps on them are consumed without starting the detail animation.
        selectorLayout.setClickable(false);
        detailItem.setClickable(true);
        assistContent.setClickable(true);
        assistContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        detailItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    /**
     * A null item hides the whole view. Unlike bindInfo, this method also records the default
     * selection and logs an event before binding.
     */
    public void setData(DuVipItem info) {
        if (info == null) {
            setVisibility(GONE);
            return;
        }
        if (info.selected == 1) {
            defaultSelected = true;
        }
        StatisticsUtil.onEvent(new StatisticsEvent("313"));
        bindInfo(info);
    }

    public void bindInfo(DuVipItem info) {
        if (info == null) {
            setVisibility(GONE);
            return;
        }
        this.info = info;
        setVisibility(VISIBLE);
        if (titleView != null) {
            titleView.setText(info.title);
        }
        // An empty or null price hides the unit view and leaves the price text as it was;
        // otherwise the text shows the formatted price and the unit joined by a slash.
        if (TextUtils.isEmpty(info.price) && priceUnitView != null) {
            priceUnitView.setVisibility(GONE);
        } else if (priceUnitView != null && priceView != null) {
            priceUnitView.setVisibility(VISIBLE);
            priceView.setText(String.format("%s/%s", PriceFormatUtil.format(info.price), info.priceUnit));
        }
        if (titleView != null) {
            assistTitleView.setText(info.assistTitle);
        }
        bindAssistItems(info.assistItems);
        checked = info.selected == 1;
        selectIcon.setImageResource(checked ? R.drawable.poly_sdk_vip_checked : R.drawable.poly_sdk_vip_unchecked);
    }

    public void setDuVipViewSelectedListener(DuVipSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the prebuilt grid in place and stops at the first slot beyond the list, leaving later
     * slots untouched; a null list or a missing container changes nothing.
     */
    private void bindAssistItems(List<DuVipItem.AssistItem> assistItems) {
        if (assistItems == null || assistContent == null) {
            return;
        }

        try {
            // Rows hold three items each; only LinearLayout children count as rows and items
            int row = 0;
            for (int i = 0; i < assistContent.getChildCount(); i++) {
                View rowView = assistContent.getChildAt(i);
                if (rowView instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) rowView;
                    int column = 0;
                    for (int j = 0; j < linearLayout.getChildCount(); j++) {
                        View itemView = linearLayout.getChildAt(j);
                        if (itemView instanceof LinearLayout) {
                            LinearLayout contentView = (LinearLayout) itemView;
                            // For example, the third item of the second row is index 1 * 3 + 2 =
                            // 5; with four items the loop fills row 0 and the first slot of row 1,
                            // then returns.
                            int index = row * 3 + column;
                            if (index >= assistItems.size()) {
                                return;
                            }
                            DuVipItem.AssistItem assistItem = assistItems.get(index);
                            // Each slot must hold an image first and a text second. A wrong cast
                            // or a null list element throws, and the catch below logs it while
                            // keeping any slots already filled.
                            ImageView imageView = (ImageView) contentView.getChildAt(0);
                            TextView textView = (TextView) contentView.getChildAt(1);
                            textView.setMaxLines(1);
                            textView.setSingleLine(true);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setText(assistItem.text);
                            ImageLoader2.getInstance().loadImage(imageView, assistItem.image);
                            column++;
                        }
                    }
                    row++;
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
}
