package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Small replacement of the customized pull-to-refresh fork (com.handmark.pulltorefresh.library), written for
 * this project: a vertical LinearLayout holding the refreshable view T. A drag down past a threshold while T is
 * at its top (or {@link #setRefreshing()}) calls onPullDownToRefresh; a drag up at its bottom calls
 * onPullUpToRefresh. Lists tell when their last item shows and have a footer text, {@link #mFooterView}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** position: 最后一个可见条目的位置 */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible(int position);
    }

    /** 列表底部的提示文字 (加载中 / 没有更多) */
    public TextView mFooterView;

    private final T mRefreshableView;
    private final TextView mHeaderView;
    private final int mTouchSlop;
    private final float mThreshold;
    private OnRefreshListener2<T> mOnRefreshListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private float mDownY;
    private int mPull; // 1 下拉, -1 上拉, 0 无

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = 60 * context.getResources().getDisplayMetrics().density;

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setPadding(0, mTouchSlop, 0, mTouchSlop);
        mHeaderView.setVisibility(GONE);
        super.addView(mHeaderView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(NO_ID);
        mRefreshableView.setVisibility(VISIBLE);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, mTouchSlop, 0, mTouchSlop);
        if (mRefreshableView instanceof ListView) {
            ((ListView) mRefreshableView).addFooterView(mFooterView, null, false);
        } else if (mRefreshableView instanceof AbsListView) {
            super.addView(mFooterView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mRefreshableView instanceof AbsListView) {
            ((AbsListView) mRefreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                    if (mOnLastItemVisibleListener != null && totalCount > 0 && first + visibleCount >= totalCount) {
                        mOnLastItemVisibleListener.onLastItemVisible(totalCount - 1);
                    }
                }
            });
        }
    }

    /** 创建被刷新的视图 (attrs 来自布局, 如 numColumns) */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /** 开始刷新, 与下拉刷新相同 */
    public final void setRefreshing() {
        mHeaderView.setText("正在刷新...");
        mHeaderView.setVisibility(VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onPullDownToRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        mHeaderView.setVisibility(GONE);
    }

    /** 布局里的子视图放进 ScrollView */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ScrollView) {
            ((ScrollView) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startPull(ev.getY() - mDownY);
        }
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                startPull(dy);
                if (mPull > 0) {
                    mHeaderView.setText(dy > mThreshold ? "松开刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPull > 0 && dy > mThreshold) {
                    setRefreshing();
                } else if (mPull < 0 && -dy > mThreshold && mOnRefreshListener != null) {
                    mOnRefreshListener.onPullUpToRefresh(this);
                } else if (mPull > 0) {
                    mHeaderView.setVisibility(GONE);
                }
                mPull = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPull > 0) mHeaderView.setVisibility(GONE);
                mPull = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startPull(float dy) {
        if (mPull != 0) return;
        if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
            mPull = 1;
            mHeaderView.setText("下拉刷新");
            mHeaderView.setVisibility(VISIBLE);
        } else if (-dy > mTouchSlop && !mRefreshableView.canScrollVertically(1)) {
            mPull = -1;
        }
    }
}
