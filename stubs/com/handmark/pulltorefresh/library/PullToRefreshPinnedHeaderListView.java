package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Small replacement of the pull-to-refresh fork: pull-to-refresh around a PinnedHeaderListView.
 */
public class PullToRefreshPinnedHeaderListView extends PullToRefreshBase<PinnedHeaderListView> {

    public PullToRefreshPinnedHeaderListView(Context context) {
        super(context);
    }

    public PullToRefreshPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedHeaderListView createRefreshableView(Context context, AttributeSet attrs) {
        return new PinnedHeaderListView(context, attrs);
    }
}
