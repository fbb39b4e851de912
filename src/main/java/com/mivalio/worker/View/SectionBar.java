package com.mivalio.worker.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 字母索引条
 * <p>
 * A vertical A-Z strip. Touching a letter shows it in the index view and moves the list to the
 * first row of that section; releasing hides the index view again.
 */
public class SectionBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mIndexView;
    private ListView mListView;

    public SectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#666666"));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexView(TextView indexView) {
        mIndexView = indexView;
    }

    /**
     * The adapter is read at each touch, so the list may get a new adapter later. It must
     * implement Indexer.
     */
    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getHeight() / (float) LETTERS.length;
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mIndexView != null) {
                mIndexView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        int i = (int) (event.getY() / getHeight() * LETTERS.length);
        i = Math.max(0, Math.min(i, LETTERS.length - 1));
        if (mIndexView != null) {
            mIndexView.setText(LETTERS[i]);
            mIndexView.setVisibility(View.VISIBLE);
        }
        if (mListView != null && mListView.getAdapter() instanceof Indexer) {
            int position = ((Indexer) mListView.getAdapter()).getStartPositionOfSection(LETTERS[i]);
            if (position != -1) {
                mListView.setSelection(position);
            }
        }
        return true;
    }
}
