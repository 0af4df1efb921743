/*
 * A root FrameLayout that times its measure, layout, draw and dispatchDraw passes with
 * TraceLogger. Each span is numbered with a static FrameCounter counter. Measuring ends the span
 * keyed by the resume count and opens "measure2create", which this class only starts. After the
 * children are drawn, dispatchDraw flushes pending traces, reports them and closes two Feed spans,
 * so reporting happens on every dispatchDraw.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import trace.FrameCounter;
import trace.TraceLogger;

public class HomeRootView extends FrameLayout {
    public HomeRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The counter is raised before the span starts, so the start and end calls below build the
        // same key, for example measure_3 for both.
        FrameCounter.measureCount++;
        TraceLogger.getInstance().end("Home", "resume2measure_" + FrameCounter.resumeCount);
        TraceLogger.getInstance().start("RootView", "measure_" + FrameCounter.measureCount);
        TraceLogger.getInstance().start("RootView", "measure2create");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TraceLogger.getInstance().end("RootView", "measure_" + FrameCounter.measureCount);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The same counter-then-trace pattern is used here so that the layout start and end keys
        // match.
        FrameCounter.layoutCount++;
        TraceLogger.getInstance().start("RootView", "layout_" + FrameCounter.layoutCount);
        super.onLayout(changed, left, top, right, bottom);
        TraceLogger.getInstance().end("RootView", "layout_" + FrameCounter.layoutCount);
    }

    @Override
    public void onDraw(Canvas canvas) {
        FrameCounter.drawCount++;
        TraceLogger.getInstance().start("RootView", "selfDraw_" + FrameCounter.drawCount);
        super.onDraw(canvas);
        TraceLogger.getInstance().end("RootView", "selfDraw_" + FrameCounter.drawCount);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        FrameCounter.dispatchDrawCount++;
        TraceLogger.getInstance().start("RootView", "dispatchDraw_" + FrameCounter.dispatchDrawCount);
        super.dispatchDraw(canvas);
        TraceLogger.getInstance().end("RootView", "dispatchDraw_" + FrameCounter.dispatchDrawCount);
        // The flush and report run only after super.dispatchDraw has drawn every child, so the
        // timing includes the children's drawing.
        TraceLogger.getInstance().flushPending();
        TraceLogger.getInstance().report();
        TraceLogger.getInstance().end("Feed", "notifyData2contentEnd");
        TraceLogger.getInstance().end("Feed", "bindEnd2contentEnd");
    }
}
