/*
 * Overlay that outlines rectangles with dashed white strokes and hit-tests touches against them.
 * drawRect stores the rectangles and adds one transparent child view per rectangle, in the same
 * order, and onDraw strokes them. indexOfChildAt walks those children, and isIn reads each child's
 * on-screen bounds. checkIsInRect then tests those bounds directly, or for a nonzero rotation
 * rotates the four corners about this view's on-screen center and runs the even-odd crossing test
 * in pointInRect.
 */
package com.baidu.tzeditor.view.pag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TzPagCoverView extends RelativeLayout {
    public static final int OFFSET = 5;
    private static final String TAG = "TzPagCoverView";
    /**
     * Rectangles in this view's own coordinates, kept for onDraw and replaced as a whole by
     * drawRect.
     */
    private final List<RectF> list = new ArrayList<>();

    private Paint mPaint;

    /**
     * Applies matrix to one point; for example, a 90-degree rotation about (0,0) maps (1,0) to
     * (0,1).
     */
    private PointF getMapPoints(Matrix matrix, float x, float y){
        float[] xy = new float[2];
        xy[0] = x;
        xy[1] = y;
        matrix.mapPoints(xy);
        return new PointF(xy[0], xy[1]);
    }

    private void init(){
        setBackgroundColor(Color.TRANSPARENT);
        // A ViewGroup skips onDraw by default, so without this call the outlines would not be
        // painted.
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.5F);
        mPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5}, 0));
    }

    private boolean pointInRect(PointF point,
                                PointF leftTop,
                                PointF rightTop,
                                PointF leftBottom,
                                PointF rightBottom){
        // Corners are listed around the perimeter, so each index and the next one (3 wrapping to
        // 0) form one edge.
        PointF[] points = {leftTop, leftBottom, rightBottom, rightTop};

        int cross = 0;
        for (int i = 0, j = 0; i < 4; i++) {
            j = i + 1;
            j = j % 4;

            float minY = Math.min(points[i].y, points[j].y);
            float maxY = Math.max(points[i].y, points[j].y);

            // A horizontal edge is skipped because the x formula below would divide by zero for
            // it.
            if(points[i].y == points[j].y) {
                continue;
            }

            if (point.y < minY || point.y > maxY) {
                continue;
            }

            // This is the x where the horizontal line through the point meets the edge, and only
            // crossings to the right are counted. For the square (0,0)-(10,10) and the point
            // (5,5), only the right edge gives x=10>5, so cross is 1, which is odd, and the point
            // is inside.
            double x = (double) (point.y - points[i].y) *
                            (points[j].x - points[i].x) /
                            (points[j].y - points[i].y) + points[i].x;

            if (x > point.x) {
                cross++;
            }
        }

        return cross % 2 == 1;
    }

    /**
     * x、y相对于屏幕的绝对位置， 旋转角度rotation
     * 判断是否命中
     * @param localRect 相对控件左上角的位置的rect
     * @param x 屏幕上x
     * @param y 屏幕上y
     * @param rotation 旋转角度
     * @return 是否命中
     */
    public boolean checkIsInRect(RectF localRect,
                                 float x,
                                 float y,
                                 float rotation,
                                 float offset){
        // A null or zero-area rectangle counts as a miss.
        if(localRect == null || localRect.isEmpty()) {
            return false;
        }
        boolean isIn;
        Matrix matrix;
        // With rotation, the corners turn about the center of this view's on-screen bounds, so
        // localRect and x, y must be in the screen coordinates of getGlobalVisibleRect, as isIn
        // supplies them.
        if(rotation != 0) {
            matrix = new Matrix();
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            //中心旋转
            matrix.setRotate(rotation, rect.centerX(), rect.centerY());

            isIn = pointInRect(new PointF(x, y),
                    getMapPoints(matrix, localRect.left, localRect.top),
                    getMapPoints(matrix, localRect.right, localRect.top),
                    getMapPoints(matrix, localRect.left, localRect.bottom),
                    getMapPoints(matrix, localRect.right, localRect.bottom));
        }else{
            // RectF.contains counts the left and top edges as inside, but not the right and bottom
            // edges.
            isIn = localRect.contains(x, y);
        }
        return isIn;
    }
    /**
     * 点击是否包含在子view中
     * @param x 绝对位置x
     * @param y 绝对位置y
     * @param rotation 角度
     * @return 相对于TzPagCoverView 的子view的位置
     */
    public int indexOfChildAt(int x, int y, float offset, float rotation){
        int position = -1;
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            // Children follow drawRect's list order, so the index is also the rectangle's index;
            // if rectangles overlap, the earlier one wins, and -1 means no hit.
            if (isIn(getChildAt(i), x, y, offset, rotation)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public TzPagCoverView(Context context) {
        this(context, null);
    }

    public TzPagCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TzPagCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TzPagCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void drawRect(List<RectF> list){
        this.list.clear();
        // Children are rebuilt so child i always matches rect i, keeping indexOfChildAt's index in
        // step with the list.
        removeAllViews();
        if(list != null) {
            this.list.addAll(list);
            for(int i = 0; i < this.list.size(); i++) {
                View view = new View(getContext());
                view.setBackgroundColor(Color.TRANSPARENT);
                addView(view);
                // addView gave the child RelativeLayout parameters, so this cast holds; margins
                // and size are truncated to ints, so a left of 10.7 becomes a 10 px margin.
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) this.list.get(i).left;
                layoutParams.topMargin = (int) this.list.get(i).top;
                layoutParams.width = (int) (this.list.get(i).right - this.list.get(i).left);
                layoutParams.height = (int) (this.list.get(i).bottom - this.list.get(i).top);
                view.setLayoutParams(layoutParams);
            }
        }
        invalidate();
    }

    /**
     * 父子view， 点击事件
     * 判断 相对于父镜像的x、y 相对于父镜像是否命中
     * @param view 子view
     * @param x 相对屏幕x
     * @param y 相对屏幕y
     * @param rotation 角度
     * @return 是否命中
     */
    public boolean isIn(View view, float x , float y, float offset, float rotation){
        if(view == null) {
            return false;
        }
        Rect rect = new Rect();
        // Uses the child's on-screen bounds, clipped to what is visible, because checkIsInRect
        // compares them against screen x and y.
        view.getGlobalVisibleRect(rect);
        RectF rectF = new RectF(rect);
        return TzPagCoverView.this.checkIsInRect(rectF, x, y, rotation, offset);
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outlines are stroked unrotated in local coordinates; the transparent children draw
        // nothing.
        for (RectF rect: list) {
            canvas.drawRect(rect, mPaint);
        }
    }
}
