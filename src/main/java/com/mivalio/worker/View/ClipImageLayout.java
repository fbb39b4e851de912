/*
 * Stacks a zoomable image view under a crop border view, both filling this layout, and gives both
 * the same horizontal padding so the border and the image agree on the crop frame. Callers pass a
 * bitmap to setImage, which scales it to a square that fits inside that padding, and then call
 * clip, which returns the crop taken by the zoom view.
 */
package com.mivalio.worker.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivalio.worker.R;
import com.mivalio.worker.utils.MyApplication;
import com.mivalio.worker.utils.ToolsBitmap;

public class ClipImageLayout extends RelativeLayout {
    // 图像裁剪控件
    private final ClipZoomImageView mZoomImageView;
    private final ClipImageBorderView mBorderView;

    private int mHorizontalPadding = 20;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mZoomImageView = new ClipZoomImageView(context);
        mBorderView = new ClipImageBorderView(context);

        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mZoomImageView.setImageDrawable(getResources().getDrawable(R.drawable.user_head_ico));

        this.addView(mZoomImageView, lp);
        // The border view is added second so it draws on top of the image.
        this.addView(mBorderView, lp);

        // Converts 20 dp to pixels; on a density of 2.0 this gives 40 px.
        mHorizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mHorizontalPadding, getResources().getDisplayMetrics());

        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mZoomImageView.setCipPadding(mHorizontalPadding);
        mBorderView.setHorizontalPadding(mHorizontalPadding);
    }


	public void setHorizontalPadding(int mHorizontalPadding) {
        // Only later setImage calls use the new value; the two child views keep the padding set in
        // the constructor.
        this.mHorizontalPadding = mHorizontalPadding;
    }

    /**
     * 设置待裁剪的图片
     *
     * @param bitmap
     */
    public void setImage(Bitmap bitmap) {
        // The side is MyApplication.width minus twice the padding; for example, a width of 1080
        // and a padding of 40 gives a 1000 by 1000 bitmap.
        mZoomImageView.setImageBitmap(ToolsBitmap.zoomImg(bitmap, MyApplication.width - mHorizontalPadding * 2, MyApplication.width - mHorizontalPadding * 2));
    }

    /**
     * 裁切图片
     *
     * @return
     */
    public Bitmap clip() {
        return mZoomImageView.clip();
    }

}
