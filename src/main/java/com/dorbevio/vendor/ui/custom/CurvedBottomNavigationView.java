/*
 * Paints a white filled outline over the bar's bounds, with a rounded notch dipping down at the
 * centre of the top edge. onSizeChanged works out the notch points from the width and the fixed
 * radius, and onDraw rebuilds the outline from them on every pass. Until a size change has set
 * them, all points sit at (0, 0) and no notch is drawn.
 */
package com.dorbevio.vendor.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class CurvedBottomNavigationView extends BottomNavigationView {
    private Path mPath;
    private Paint mPaint;

    public int mNavigationBarWidth;


    public int mNavigationBarHeight;

    /**
     * Used as a raw pixel distance with integer maths: RADIUS / 3 is 28 and RADIUS / 4 is 21, so
     * the notch spans 198 px either side of centre and is 106 px deep.
     */
    public final int CURVE_CIRCLE_RADIUS = 85;


    public Point mFirstCurveStartPoint = new Point();
    public Point mFirstCurveEndPoint = new Point();
    public Point mFirstCurveControlPoint2 = new Point();
    public Point mFirstCurveControlPoint1 = new Point();

    public Point mSecondCurveStartPoint = new Point();
    public Point mSecondCurveEndPoint = new Point();
    public Point mSecondCurveControlPoint1 = new Point();
    public Point mSecondCurveControlPoint2 = new Point();

    public CurvedBottomNavigationView(Context context) {
        super(context);
        init();
    }

    public CurvedBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurvedBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.WHITE);
        // The transparent background means only the painted path shows, so the notch shows
        // whatever lies behind the view.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For a width of 1080 the centre is 540, so the first curve runs from (342, 0) down to
        // (540, 106), and the second ends at (738, 0).
        mNavigationBarWidth = getWidth();
        mNavigationBarHeight = getHeight();

        //First Curve
        //the top of curve
        mFirstCurveStartPoint.set((mNavigationBarWidth / 2) - (CURVE_CIRCLE_RADIUS * 2) - ((CURVE_CIRCLE_RADIUS / 3)), 0);
        //the bottom of curve
        mFirstCurveEndPoint.set(mNavigationBarWidth / 2, CURVE_CIRCLE_RADIUS + (CURVE_CIRCLE_RADIUS / 4));

        //the second Curve
        //the bottom of curve
        mSecondCurveStartPoint = mFirstCurveEndPoint;
        //the top of curve
        mSecondCurveEndPoint.set((mNavigationBarWidth / 2) + (CURVE_CIRCLE_RADIUS * 2) + (CURVE_CIRCLE_RADIUS / 3), 0);


        // Control points keep the ends flat. For width 1080 they are (448, 0), level with the
        // start, and (455, 106), level with the notch bottom.
        mFirstCurveControlPoint1.set(mFirstCurveStartPoint.x + CURVE_CIRCLE_RADIUS + (CURVE_CIRCLE_RADIUS / 4), mFirstCurveStartPoint.y);
        mFirstCurveControlPoint2.set(mFirstCurveEndPoint.x - (CURVE_CIRCLE_RADIUS * 2) + CURVE_CIRCLE_RADIUS, mFirstCurveEndPoint.y);

        // mSecondCurveStartPoint is the same object as mFirstCurveEndPoint, so this curve starts
        // where the first ends. For width 1080 its control points are (625, 106) and (632, 0).
        mSecondCurveControlPoint1.set(mSecondCurveStartPoint.x + (CURVE_CIRCLE_RADIUS * 2) - CURVE_CIRCLE_RADIUS, mSecondCurveStartPoint.y);
        mSecondCurveControlPoint2.set(mSecondCurveEndPoint.x - (CURVE_CIRCLE_RADIUS + (CURVE_CIRCLE_RADIUS / 4)), mSecondCurveEndPoint.y);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The Path is reused, so it must be cleared, or each frame would add another outline.
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(mFirstCurveStartPoint.x, mFirstCurveStartPoint.y);

        //the main curve
        mPath.cubicTo(
                mFirstCurveControlPoint1.x, mFirstCurveControlPoint1.y,
                mFirstCurveControlPoint2.x, mFirstCurveControlPoint2.y,
                mFirstCurveEndPoint.x, mFirstCurveEndPoint.y
        );
        mPath.cubicTo(
                mSecondCurveControlPoint1.x, mSecondCurveControlPoint1.y,
                mSecondCurveControlPoint2.x, mSecondCurveControlPoint2.y,
                mSecondCurveEndPoint.x, mSecondCurveEndPoint.y
        );

        //complete the rect after the curve
        mPath.lineTo(mNavigationBarWidth, 0);
        // Down the right side, across the bottom and back to the origin, so the fill covers the
        // whole bar except the notch.
        mPath.lineTo(mNavigationBarWidth, mNavigationBarHeight);
        mPath.lineTo(0, mNavigationBarHeight);
        mPath.close();

        // onDraw runs before the children are drawn, so the white shape lies beneath the menu
        // items.
        canvas.drawPath(mPath, mPaint);
    }
}
