package com.mivalio.worker.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.worker.R;

/**
 * 下拉刷新、上拉加载的ListView
 * <p>
 * The pull header is added in the constructor, before any setAdapter, and is the only header, so
 * it is always row 0 and callers shift positions by one. The footer is always added too; it is
 * only emptied while loading more is off.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** setfootText state: no more pages. */
    public static final int FOOTER_NOMORE = 3;

    /** Pulled finger distance is divided by this, so the header follows at a slower pace. */
    private static final float PULL_RATIO = 1.8f;

    private final View mHeaderContent;
    private final TextView mHeaderHint;
    private final View mHeaderArrow, mHeaderProgress;
    /** Height of the header while refreshing; pulling past it and releasing refreshes. */
    private final int mHeaderFullHeight;

    private final View mFooterView, mFooterContent, mFooterProgress;
    private final TextView mFooterHint;

    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mRefreshing, mLoading;
    private float mLastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        View header = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
        mHeaderFullHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
        setPullLoadEnable(false);

        // The header itself shows the pull, so the edge glow is not needed.
        setOverScrollMode(OVER_SCROLL_NEVER);

        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * Turns loading more on or off, and also ends the "no more" state set by setfootText(3).
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mLoading = false;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
    }

    /**
     * Only state 3 is used: the footer says there is no more, and loading more stays off until
     * setPullLoadEnable(true).
     */
    public void setfootText(int state) {
        if (state == FOOTER_NOMORE) {
            mEnablePullLoad = false;
            mLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(R.string.xlistview_footer_hint_nomore);
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterProgress.setVisibility(View.GONE);
        if (mEnablePullLoad) {
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * Not while a refresh is running, whose page 0 would race with the next page.
     */
    private void startLoadMore() {
        if (!mEnablePullLoad || mLoading || mRefreshing) {
            return;
        }
        mLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setText(R.string.xlistview_header_hint_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    /**
     * The header row is as tall as its content, so 0 hides it.
     */
    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
        mHeaderArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
        mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
        mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
                : lp.height > mHeaderFullHeight ? R.string.xlistview_header_hint_ready
                : R.string.xlistview_header_hint_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean canPull = mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulling down at the top, or pushing a pulled header back up, moves the header.
                // The list still gets the move, so it takes the gesture as a scroll, not a tap.
                if (canPull && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松开：超过高度则刷新，否则收起
                mLastY = -1;
                if (canPull && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > mHeaderFullHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderFullHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A scroll that comes to rest with the footer in sight loads more.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 刷新、加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
