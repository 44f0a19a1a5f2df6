/*
 * Base activity that wraps any content layout in a pull-to-refresh scroll view template.
 * setContentView inflates the template, inflates the caller's layout inside its ptr_scrollview,
 * installs the result and then wires the refresh listener. Pull-down leads to loadData(DOWN),
 * which here only ends the refresh, so subclasses override it to fetch data and call
 * loadDataSuccess or loadDataFailed.
 */
package com.cyrotec.god.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.network.IRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Activity 模板
 */
public abstract class ScrollViewActivity extends BaseActivity implements View.OnClickListener {

    // 滚动视图

    protected PullToRefreshScrollView mPtrScrollView;

    // 上次的位置
    protected int mLastPosition;

    protected static final int DOWN = 0x1;
    protected static final int UP = 0x2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // 默认主页面,可以单独setContentView替换该模块
        LayoutInflater layoutInflater = getLayoutInflater();

        // 先获取滚动视图的基本UI模板，再用模板装载子视图
        ViewGroup scrollBaseView = (ViewGroup) layoutInflater.inflate(R.layout.cv_scroll_base_ui, null);

        // 添加子布局到滚动视图
        ViewGroup scrollView = (ViewGroup) scrollBaseView.findViewById(R.id.ptr_scrollview);
        // attachToRoot is true, so the caller's views become children of the scroll view
        // container.
        layoutInflater.inflate(layoutResID, scrollView, true);

        // 将滚动视图与其他子视图一起添加到主视图
        super.setContentView(scrollBaseView);

        // 初始化滚动视图组件
        initScrollView();
    }

    /**
     * 初始化滚动视图
     */
    private void initScrollView() {
        // The lookup relies on the template having been installed by the preceding
        // super.setContentView call.
        mPtrScrollView = (PullToRefreshScrollView) getView(R.id.ptr_scrollview);
        // 设置滚动视图刷新监听
        mPtrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 刷新
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up only ends the refresh indicator.
                mPtrScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 加载更多数据
     */
    protected void loadMoreData() {
        loadData(UP);
    }

    /**
     * 加载数据
     *
     * @param direction 数据刷新方向: UP 往下刷 DOWN 往上刷
     */
    protected void loadData(int direction) {
        // Both branches only stop the indicator; a subclass must override this to load anything.
        switch (direction) {
            case DOWN:

                mPtrScrollView.onRefreshComplete();
                break;
            case UP:

                mPtrScrollView.onRefreshComplete();
                break;
        }

    }

    // 加载数据成功
    protected void loadDataSuccess(int direction, IRequest<?> response) {
        mPtrScrollView.onRefreshComplete();
        dismissLoading();
        dismissNoData();
    }

    //加载数据失败
    protected void loadDataFailed(int direction) {
        mPtrScrollView.onRefreshComplete();
        dismissLoading();
        showNoData();
        // Reset so a later load-more is not skipped as a repeat position.
        mLastPosition = 0;
    }

    protected void adapterNotify() {
    }

    //下拉刷新数据
    protected void refreshData() {
        loadData(DOWN);
    }


    /**
     * 初始化基本控件
     */
    @Override
    public void findViews() {
        // The no-data button shows the loading view and starts the same reload as pull-down.
        setNoDataButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                refreshData();
            }
        });
    }

}
