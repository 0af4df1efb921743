/*
 * WebView for the validation page that clips its content to rounded corners and applies fixed
 * settings. Corner radii come from layout attributes and are stored as x/y pairs in cornerRadii.
 * onDraw clips each frame to a rounded rectangle sized by the last onMeasure and shifted by the
 * current scroll offset. Initialization enables JavaScript and DOM storage, disables file and
 * content access, turns off forced darkening, and enables remote content debugging only when the
 * app is debuggable.
 */
package com.baidu.validation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.ids.IconIndexIds;

import java.lang.reflect.Method;

import app.util.LogUtil;
import utils.UserAgentUtil;

public class ValidationWebView extends WebView {

    public Paint edgePaint;

    public Paint clearPaint;

    /**
     * Set in onMeasure; zero until the first measure pass.
     */
    public int measuredWidth;

    public int measuredHeight;

    public int scrollX;

    public int scrollY;

    public float radiusTopLeft = 0.0f;
    public float radiusTopRight = 0.0f;
    public float radiusBottomLeft = 0.0f;
    public float radiusBottomRight = 0.0f;

    /**
     * Eight values in the order Path.addRoundRect expects: an x and a y radius for each corner,
     * clockwise from top-left.
     */
    public float[] cornerRadii = new float[]{
            0, 0, // Top-left corner
            0, 0, // Top-right corner
            0, 0, // Bottom-right corner
            0, 0  // Bottom-left corner
    };

    public ValidationWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        edgePaint = new Paint();
        edgePaint.setColor(Color.WHITE);
        edgePaint.setAntiAlias(true);
        edgePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clearPaint = new Paint();
        clearPaint.setXfermode(null);

        if (attrs != null) {
            // Reads the four corner dimensions in pixels, with 0 for unset ones; without attrs all
            // corners stay square.
            TypedArray ta = context.obtainStyledAttributes(attrs, IconIndexIds.iconIds);

            radiusTopLeft = ta.getDimension(IconIndexIds.topLeftRadius, 0);
            radiusTopRight = ta.getDimension(IconIndexIds.topRightRadius, 0);
            radiusBottomLeft = ta.getDimension(IconIndexIds.bottomLeftRadius, 0);
            radiusBottomRight = ta.getDimension(IconIndexIds.bottomRightRadius, 0);

            // Recycled right after reading, because TypedArray instances are pooled.
            ta.recycle();

            // The argument order is top-left, top-right, bottom-right, bottom-left, matching the
            // clockwise layout of cornerRadii.
            setCornerRadii(radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);
        }

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        //设置可使用js脚本
        WebSettings webSettings = getSettings();
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(false);
        webSettings.setUserAgentString(UserAgentUtil.buildUserAgent(context, webSettings.getUserAgentString()));
        // From TIRAMISU on, algorithmic darkening replaces force-dark, so each branch turns
        // darkening off with the API its platform level offers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webSettings.setAlgorithmicDarkeningAllowed(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webSettings.setForceDark(WebSettings.FORCE_DARK_OFF);
        }
        // 是否允许通过HTTPS或HTTP的URL加载HTTP内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        try {
            // True only when the app is built debuggable, so other builds keep remote inspection
            // of the page off.
            boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // The static method is looked up and invoked by reflection with a null receiver; any
            // failure is only logged.
            Method setWebContentsDebuggingEnabledMethod = WebView.class.getMethod(
                    "setWebContentsDebuggingEnabled", boolean.class);
            setWebContentsDebuggingEnabledMethod.setAccessible(true);
            setWebContentsDebuggingEnabledMethod.invoke(null, debuggable);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
        setFocusable(true);
        setDrawingCacheEnabled(true);
    }

    public void setCornerRadii(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        // Each corner uses one value for both its x and y radius, so corners are circular arcs; a
        // top-left radius of 12 sets cornerRadii[0] and [1] to 12.
        cornerRadii[0] = topLeftRadius;
        cornerRadii[1] = topLeftRadius;
        cornerRadii[2] = topRightRadius;
        cornerRadii[3] = topRightRadius;
        cornerRadii[4] = bottomRightRadius;
        cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = bottomLeftRadius;
        cornerRadii[7] = bottomLeftRadius;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        scrollX = getScrollX();
        scrollY = getScrollY();

        Path clippedPath = new Path();
        // The canvas given to onDraw is translated by the scroll offset, so the rectangle is
        // shifted by scrollX and scrollY to keep the rounded corners on the visible area rather
        // than at the top of the page.
        RectF rect = new RectF(scrollX, scrollY, measuredWidth + scrollX, scrollY + measuredHeight);
        clippedPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        // Clipping before super.onDraw makes the page content draw only inside the rounded shape.
        canvas.clipPath(clippedPath);

        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取控件的尺寸
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    public ValidationWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }
}
