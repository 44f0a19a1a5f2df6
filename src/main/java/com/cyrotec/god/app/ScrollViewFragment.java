/*
 * Base fragment that shows its content in a pull-to-refresh scroll view. onCreateView inflates the
 * template and keeps both the root and the scroll view, and onFirstVisibleLoad later attaches the
 * refresh listener to that scroll view. Pull-down calls refreshData, which does nothing here, so
 * subclasses override it and report back through loadDataSuccess or loadDataFailed.
 */
package com.cyrotec.god.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.network.IRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Fragment 模板
 */
public class ScrollViewFragment extends BaseFragment {
    protected PullToRefreshScrollView scrollView;
    protected ViewGroup viewGroup;

    protected static final int DOWN = 0x1;
    protected static final int UP = 0x2;

    @Override
    protected void onFirstVisibleLoad() {
        super.onFirstVisibleLoad();
        initBaseView();
    }

    /**
     * 初始化滚动视图
     */
    private void initBaseView() {
        // 设置滚动视图刷新监听
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 刷新
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up only ends the refresh indicator.
                scrollView.onRefreshComplete();
            }
        });
    }

    //刷新数据方法
    protected void refreshData()
    {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the container's layout params apply
        // and the fragment manager adds the view.
        viewGroup = (ViewGroup) inflater.inflate(R.layout.cv_base_scrollview_fg, container, false);
        scrollView = (PullToRefreshScrollView) viewGroup.findViewById(R.id.fg_ptr_scrollview);
        return viewGroup;
    }

    // 加载数据成功
    protected void loadDataSuccess(int direction, IRequest<?> response) {
        scrollView.onRefreshComplete();
        dismissLoading();
        dismissNoData();
    }

    //加载数据失败
    protected void loadDataFailed(int direction) {
        scrollView.onRefreshComplete();
        dismissLoading();
        showNoData();
    }
}
