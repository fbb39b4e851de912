package com.mivalio.worker.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的裁剪图片
 * <p>
 * The clip square is centred vertically and spans the width less the horizontal padding on each
 * side. The image starts centred and just covering that square; pinching scales it (up to four
 * times that) and dragging moves it, and it is always kept covering the square.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /** Padding, in px, of the square the image must cover. */
    private int mHorizontalPadding;
    /** Padding, in px, of the square that clip() cuts out. */
    private int mCipPadding;
    private float mInitScale;
    /** Set by a new image until it has been placed. */
    private boolean mNeedInit;
    private float mLastX, mLastY;
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
    }

    public void setCipPadding(int cipPadding) {
        mCipPadding = cipPadding;
    }

    /**
     * A new image is placed again, at once if the view is laid out, otherwise on layout.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mNeedInit = true;
        if (getWidth() > 0) {
            initMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mNeedInit || changed) {
            initMatrix();
        }
    }

    private void initMatrix() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        float size = getWidth() - 2 * mHorizontalPadding;
        mInitScale = Math.max(size / dw, size / dh);
        mMatrix.reset();
        mMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
        mMatrix.postScale(mInitScale, mInitScale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(mMatrix);
        mNeedInit = false;
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null || mNeedInit) {
            return true;
        }
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // Keeps the scale within mInitScale .. MAX_ZOOM * mInitScale.
        factor = Math.max(mInitScale / scale, Math.min(factor, MAX_ZOOM * mInitScale / scale));
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        checkBorder();
        setImageMatrix(mMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // The drag follows the centre of all fingers; a change in their number restarts it.
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getDrawable() != null && !mNeedInit) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    checkBorder();
                    setImageMatrix(mMatrix);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the image back so that it covers the clip square.
     */
    private void checkBorder() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float size = getWidth() - 2 * mHorizontalPadding;
        float left = mHorizontalPadding;
        float right = getWidth() - mHorizontalPadding;
        float top = (getHeight() - size) / 2f;
        float bottom = top + size;
        float dx = 0, dy = 0;
        if (rect.left > left) {
            dx = left - rect.left;
        } else if (rect.right < right) {
            dx = right - rect.right;
        }
        if (rect.top > top) {
            dy = top - rect.top;
        } else if (rect.bottom < bottom) {
            dy = bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * 裁切图片: the square inside the clip padding, centred vertically, as shown on screen.
     */
    public Bitmap clip() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int size = getWidth() - 2 * mCipPadding;
        return Bitmap.createBitmap(bitmap, mCipPadding, (getHeight() - size) / 2, size, size);
    }
}
