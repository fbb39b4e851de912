/*
 * Draws a read-only five-circle rating. setRating stores the value and asks for a redraw, and
 * onMeasure asks for a fixed-size strip. onDraw paints each circle grey, then covers it in orange
 * across a clipped left part whose width matches that circle's share of the rating.
 */
package com.mivalio.worker.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 评分显示（只读）
 * <p>
 * Five circles side by side, filled from the left up to the rating; 3.5 fills three and a half.
 * It takes no touch.
 */
public class MyRatingBar extends View {

    private static final int NUM_STARS = 5;

    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRating;

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEmptyPaint.setColor(Color.parseColor("#DDDDDD"));
        mFillPaint.setColor(Color.parseColor("#FF8901"));
    }

    /**
     * Values outside 0..5 are clamped.
     */
    public void setRating(float rating) {
        mRating = Math.max(0, Math.min(rating, NUM_STARS));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content: circles 16dp across with a quarter of that between them.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // At a density of 2, 16dp is 32px, so the wanted width is 5 * 32 + 8 * 4 = 192px;
        // resolveSize lets an exact or smaller parent size win.
        setMeasuredDimension(resolveSize(size * NUM_STARS + size / 4 * (NUM_STARS - 1), widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) NUM_STARS;
        // Each circle takes 80% of its slot's width, or the view height if that is smaller, so
        // neighbouring circles keep a gap.
        float radius = Math.min(step * 0.8f, getHeight()) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < NUM_STARS; i++) {
            float cx = step * i + step / 2f;
            canvas.drawCircle(cx, cy, radius, mEmptyPaint);
            // fill is the covered share of circle i: with rating 3.5, circles 0 to 2 get 1, circle
            // 3 gets 0.5, and circle 4 gets -0.5 and is skipped.
            float fill = Math.min(1f, mRating - i);
            if (fill > 0) {
                canvas.save();
                // The clip runs from the circle's left edge across fill of its diameter; save and
                // restore keep this clip from reaching the next circle.
                canvas.clipRect(cx - radius, 0, cx - radius + 2 * radius * fill, getHeight());
                canvas.drawCircle(cx, cy, radius, mFillPaint);
                canvas.restore();
            }
        }
    }
}
