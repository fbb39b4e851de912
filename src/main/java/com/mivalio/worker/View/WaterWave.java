/*
 * Draws one gray ring around a touch point and keeps replaying it as a ripple. start records the
 * point and base radius and posts message 0. The handler answers each message by calling
 * flushState, redrawing, and posting again after 50 ms. Each tick widens the ring by 6 px, lowers
 * alpha by 6 and thins the stroke. Once alpha has reached 0, the next tick resets the ring to the
 * base radius at full alpha. The shared Wave object carries the ring state that onDraw paints.
 */
package com.mivalio.worker.View;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WaterWave extends View {

    protected static final int FLUSH_ALL = -1;
    private static final int MAX_ALPHA = 255;
    private boolean isStart = false;
    private int radius = 0;
    private Paint paint;
    /**
     * Message 0 updates and redraws the wave, then schedules itself again in 50 ms. The loop stops
     * when the view leaves its window.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    flushState();
                    invalidate();
                    handler.sendEmptyMessageDelayed(0, 50);

                    break;
                default:
                    break;
            }
        }
    };

    public WaterWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        wave.radius = radius;
        wave.width = 0;
        wave.alpha = 0;
        wave.xDown = 0;
        wave.yDown = 0;
        wave.paint = initPaint(wave.alpha);
    }

    /**
     * Field initializers run before the constructor body, so wave already exists when the
     * constructor fills it in.
     */
    private final Wave wave = new Wave();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(wave.xDown, wave.yDown, wave.radius, wave.paint);
    }

    /**
     * A single Paint is reused, so the paint field and wave.paint are the same object after any
     * call.
     */
    private Paint initPaint(int alpha) {
        if (paint == null) {
            paint = new Paint();
        }
        // 设置画笔为抗锯齿
        paint.setAntiAlias(true);
        // 宽度
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.parseColor("#B5B5B5"));
        paint.setAlpha(alpha);
        return paint;
    }

    private void flushState() {
        // Alpha falls from 255 by 6 per tick and reaches 3 after 42 ticks. It is clamped to 0 on
        // the 43rd tick. The reset runs at the start of the following tick, so each ripple lasts
        // 43 ticks, about 2.15 s, and grows 258 px past the base radius.
        if (wave.alpha == 0) {
            wave.radius = radius;
            wave.width = 5;
            wave.alpha = MAX_ALPHA;
            wave.paint = initPaint(wave.alpha);
        }
        wave.radius += 6;
        wave.alpha -= 6;
        if (wave.alpha < 0) {
            wave.alpha = 0;
        }

        wave.paint.setAlpha(wave.alpha);
        // The compound assignment lowers the stored width by 0.1 and passes the new value to the
        // paint; from 5 the width falls to about 0.7 by the end of a cycle.
        wave.paint.setStrokeWidth(wave.width -= 0.1);
    }

    /**
     * Only the first call while attached has effect; later calls are ignored even with new
     * coordinates. Every cycle starts from baseRadius.
     */
    public void start(int x, int y, int baseRadius) {
        if (!isStart) {
            radius = baseRadius;
            wave.radius = radius;
            wave.width = 3;
            wave.alpha = MAX_ALPHA;
            wave.paint = initPaint(wave.alpha);
            wave.xDown = x;
            wave.yDown = y;
            invalidate();
            handler.sendEmptyMessage(0);
            isStart = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing pending messages ends the 50 ms loop, and clearing isStart lets start run again
        // after the view is reattached.
        handler.removeMessages(0);
        isStart = false;
        super.onDetachedFromWindow();
    }

    private class Wave {
        float radius;
        float width;
        int alpha;
        Paint paint;
        int xDown;
        int yDown;
    }
}
