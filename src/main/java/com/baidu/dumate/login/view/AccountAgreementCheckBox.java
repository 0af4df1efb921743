/*
 * Builds a horizontal row with a checkbox icon and a multi-line agreement sentence whose policy
 * names are bold, clickable spans that open web pages. Touches on the text go to the custom link
 * movement method first. A touch that hits no link but lifts inside the text toggles the checked
 * state, and a tap elsewhere on the row toggles through the root click listener. bindAgreementText
 * rebuilds the sentence, may add one extra operator policy link, and makes the row and icon
 * visible, which toggle requires. After attach, the icon's top margin is recomputed from the
 * text's font metrics.
 */
package com.baidu.dumate.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.dumate.R;
import com.baidu.dumate.activity.DuMateWebActivity;
import com.baidu.dumate.request.RequestUrls;
import com.baidu.dumate.util.ActivityLookup;

public class AccountAgreementCheckBox extends LinearLayout {

    /**
     * Its visibility gates toggle: a hidden icon makes every tap a no-op.
     */
    public ImageView checkBoxIcon;
    public TextView agreementText;

    /**
     * Used by both the ForegroundColorSpan and the ClickableSpan's updateDrawState, so the link
     * color stays the same in both paths.
     */
    public static final int linkTextColor = Color.parseColor("#495366");
    public static final int normalTextColor = Color.parseColor("#818999");

    /**
     * Starts unchecked. setChecked is the only method here that changes it, and it updates the
     * icon and content description together.
     */
    public boolean checked = false;

    /**
     * Runs before the web page opens on each link tap. When null, the page still opens.
     */
    public Runnable agreementLinkClickListener;

    /**
     * 优先处理链接点击（由 LinkMovementMethod 处理），如果没有处理则切换勾选状态
     */
    public final MovementMethod movementMethod = new LinkMovementMethod() {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // LinkMovementMethod dispatches taps on ClickableSpans and reports whether one was
            // hit.
            boolean linkHandled = super.onTouchEvent(widget, buffer, event);
            // Toggles only on ACTION_UP, so one tap toggles once, and only when the finger lifts
            // inside the text view's own bounds.
            if (!linkHandled && event.getActionMasked() == MotionEvent.ACTION_UP && isTouchInside(widget, event)) {
                toggle();
            }
            return linkHandled;
        }
    };

    public interface OnCheckedChangeListener {
    }

    public AccountAgreementCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AccountAgreementCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化布局
     */
    public final void initView() {
        setOrientation(HORIZONTAL);

        // Checkbox图标（顶部对齐）
        checkBoxIcon = new ImageView(getContext());
        checkBoxIcon.setImageResource(R.drawable.icon_checkbox_small_gray); // 未勾选状态
        checkBoxIcon.setContentDescription("未选中");
        // Computed once and captured by the deferred alignment call, so both use the same pixel
        // size.
        final int iconSize = dpToPx(16);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = dpToPx(4);
        // Top gravity makes alignIconToText's top margin the only thing deciding the icon's
        // vertical position.
        iconParams.gravity = Gravity.TOP;
        checkBoxIcon.setLayoutParams(iconParams);
        addView(checkBoxIcon);

        // 协议文本（多行）
        agreementText = new TextView(getContext());
        agreementText.setTextColor(normalTextColor);
        agreementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        agreementText.setLineSpacing(dpToPx(4), 1.0f);
        agreementText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Without font padding the line height is close to descent minus ascent, which is what
        // alignIconToText measures.
        agreementText.setIncludeFontPadding(false);
        // Added after the icon so the text sits to its right. The icon's vertical offset is
        // corrected later, once the text view is attached.
        addView(agreementText);

        // 文本布局完成后，重新对齐 icon 到第一行垂直居中
        agreementText.post(() -> alignIconToText(iconSize));

        // 设置协议文本内容
        bindAgreementText(null);

        // 点击AccountAgreementCheckBox切换选中状态
        setOnClickListener(v -> onRootClick(v));
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * 切换选中状态（仅在图标可见时）
     */
    public final void toggle() {
        // A hidden icon means no visible state to flip, so clicks are ignored.
        if (checkBoxIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        setChecked(!checked);
    }

    /**
     * 设置登录方式切换时显示的协议文本
     *
     * @param type 登录方式（如"ct"为电信，"cm"为移动，"cu"为联通）
     */
    public void bindAgreementText(String type) {
        String appName = getContext().getString(R.string.app_name);
        String userAgreement = getContext().getString(R.string.user_agreement);
        String privacyAgreement = getContext().getString(R.string.login_quick_agree_privacy);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The sentence reads as prefix, app name, then the user agreement and privacy links joined
        // by a connector.
        ssb.append("我已阅读并同意 ").append(appName).append(" ");
        appendLinkSpan(ssb, userAgreement, RequestUrls.userAgreementUrl(), userAgreement);
        ssb.append(" 和 ");
        appendLinkSpan(ssb, privacyAgreement, RequestUrls.privacyPolicyUrl(), privacyAgreement);
        // A null type leaves only the two base links.
        if (type != null) {
            String thirdText = null;
            String thirdUrl = null;
            // Lower-casing lets "CT" match "ct". Any other value leaves thirdText null, so no
            // third link is added.
            switch (type.toLowerCase()) {
                case "ct":
                    thirdText = getContext().getString(R.string.login_quick_one_key_ct);
                    thirdUrl = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
                    break;
                case "cm":
                    thirdText = getContext().getString(R.string.login_quick_one_key_cm);
                    thirdUrl = "https://wap.cmpassport.com/resources/html/contract.html";
                    break;
                case "cu":
                    thirdText = getContext().getString(R.string.login_quick_one_key_cu);
                    thirdUrl = "https://ms.zzx9.cn/html/oauth/protocol2.html";
                    break;
            }
            if (thirdText != null) {
                ssb.append(" 及 ");
                appendLinkSpan(ssb, thirdText, thirdUrl, thirdText);
            }
        }

        agreementText.setText(ssb);
        // A transparent highlight hides the selection tint the text view would otherwise show
        // while a link is pressed.
        agreementText.setHighlightColor(Color.TRANSPARENT);
        // Needed for ClickableSpans to receive taps, and it also sends taps that hit no link to
        // toggle.
        agreementText.setMovementMethod(movementMethod);
        // Shows both the row and the icon, so toggle works after any rebind.
        setVisibility(VISIBLE);
        checkBoxIcon.setVisibility(VISIBLE);
    }

    public static boolean isTouchInside(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Event coordinates are relative to the view, and the edges count as inside.
        return x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight();
    }

    private static int getLinkColor() {
        return linkTextColor;
    }

    private Runnable getAgreementLinkClickListener() {
        return agreementLinkClickListener;
    }

    public final void appendLinkSpan(SpannableStringBuilder ssb, String text, String url, String tag) {
        // start and end bracket only the newly appended text, so the three spans below cover
        // exactly that link.
        int start = ssb.length();
        ssb.append(text);
        int end = ssb.length();
        // Exclusive flags keep text appended later, such as the connector, from inheriting the
        // color, bold or click.
        ssb.setSpan(new ForegroundColorSpan(getLinkColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The listener runs even when no page is opened below.
                if (getAgreementLinkClickListener() != null) {
                    getAgreementLinkClickListener().run();
                }

                Context ctx = widget.getContext();
                // Opens the page only if the widget's context resolves to an activity and a URL
                // exists. A null tag is passed as an empty string.
                if (ActivityLookup.findActivity(ctx) != null && url != null) {
                    DuMateWebActivity.openUrl(ctx, url, tag != null ? tag : "",
                            Boolean.TRUE, Boolean.FALSE, -1);
                }

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Reapplies the link color and bold, and turns off the default underline that
                // ClickableSpan would draw.
                ds.setColor(getLinkColor());
                ds.setFakeBoldText(true);
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 设置勾选状态（切换 Checkbox 图标）
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Chooses between the selected and gray drawables.
        int resId = checked ? R.drawable.icon_checkbox_small_selected : R.drawable.icon_checkbox_small_gray;
        checkBoxIcon.setImageResource(resId);
        checkBoxIcon.setContentDescription(checked ? "已选中" : "未选中");
    }

    /**
     * 调整 checkBox 图标的上边距，使其与第一行文本垂直居中对齐
     *
     * @param iconSizePx 图标像素尺寸
     */
    private void alignIconToText(int iconSizePx) {
        Paint.FontMetricsInt fm = agreementText.getPaint().getFontMetricsInt();
        int textHeight = fm.descent - fm.ascent;
        // For example, a 45 px text height with a 32 px icon gives ceil(13 / 2) = 7 px plus top
        // padding. A 20 px height gives -6, which is clamped to 0 below.
        int topMargin = (int) (agreementText.getPaddingTop() + Math.ceil((textHeight - iconSizePx) / 2f));

        LayoutParams p = (LayoutParams) checkBoxIcon.getLayoutParams();
        // Setting layout params only on change avoids an extra relayout.
        if (p != null && p.topMargin != topMargin) {
            p.topMargin = Math.max(0, topMargin);
            checkBoxIcon.setLayoutParams(p);
        }
    }

    /**
     * 设置协议条款链接点击事件监听器
     *
     * @param r 链接点击事件监听器
     */
    public void setOnAgreementLinkClickListener(Runnable r) {
        // Read through getAgreementLinkClickListener at click time, so a later change affects
        // existing spans.
        agreementLinkClickListener = r;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    }

    /**
     * 点击整体区域时切换选中状态
     */
    private void onRootClick(View v) {
        toggle();
    }

    public final int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 4 dp at density 2.625 is 10.5 + 0.5, which gives 11.
        return (int) (dp * scale + 0.5f);
    }
}
