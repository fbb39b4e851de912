/*
 * Paints a clip-frame overlay. Each onDraw recomputes the square from the current width, height
 * and mHorizontalPadding, fills four translucent bands around it, then strokes its outline with
 * the same Paint.
 */
package com.mivalio.worker.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * 裁剪框
 * <p>
 * Darkens everything outside the centred square (the width less the horizontal padding on each
 * side) and draws a white border around it.
 */
public class ClipImageBorderView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;
    private int mHorizontalPadding;

    public ClipImageBorderView(Context context) {
        super(context);
        // One dp in pixels, fixed at construction, used as the border stroke width.
        mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
    }

    public void setHorizontalPadding(int horizontalPadding) {
        // Nothing calls invalidate here, so a new padding shows on the next draw.
        mHorizontalPadding = horizontalPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int size = width - 2 * mHorizontalPadding;
        // Example: a 1080 x 1920 view with padding 60 gives size 960, top 480 and bottom 1440.
        int top = (getHeight() - size) / 2;
        int bottom = top + size;

        // The style is set back to FILL because the previous draw left the shared Paint in STROKE.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#AA000000"));
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, bottom, width, getHeight(), mPaint);
        // The left and right bands span only the square's rows, so they do not overlap the top and
        // bottom bands.
        canvas.drawRect(0, top, mHorizontalPadding, bottom, mPaint);
        canvas.drawRect(width - mHorizontalPadding, top, width, bottom, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, bottom, mPaint);
    }
}
