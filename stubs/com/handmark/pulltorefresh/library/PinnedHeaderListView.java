package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Small replacement of the pull-to-refresh fork's pinned-header list: a ListView that shows a
 * {@link SectionedBaseAdapter} and, with setPinHeaders(true), keeps the current section's header at its top.
 */
public class PinnedHeaderListView extends ListView {

    private boolean mPinHeaders;
    private SectionedBaseAdapter mAdapter;
    private View mPinnedHeader;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinHeaders(boolean pinHeaders) {
        mPinHeaders = pinHeaders;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        mPinnedHeader = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (!mPinHeaders || mAdapter == null || getChildCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
            return;
        }
        mPinnedHeader = mAdapter.getSectionHeaderView(mAdapter.locate(first)[0], mPinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mPinnedHeader.getMeasuredHeight();
        mPinnedHeader.layout(0, 0, width, height);
        // 下一节的节头把当前的顶上去
        int offset = 0;
        if (getChildCount() > 1 && first + 1 < mAdapter.getCount() && mAdapter.isSectionHeader(first + 1)) {
            offset = Math.min(0, getChildAt(1).getTop() - height);
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        mPinnedHeader.draw(canvas);
        canvas.restore();
    }
}
