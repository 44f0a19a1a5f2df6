/*
 * Base for screens that show a pull-to-refresh list, wiring the list's gestures to a request flow
 * that subclasses fill in. findViews connects pull-down to refreshData and pull-up to
 * loadMoreData. Both call the subclass's loadData with DOWN or UP, and stop the spinner at once if
 * loadData reports that nothing was sent. Subclasses report back through loadDataSuccess or
 * loadDataFailed, and call adapterNotify after their data changes. mLastPosition makes reaching
 * the end of the list trigger load-more once per position, and a failed load clears it so the next
 * scroll to the end retries.
 */
package com.cyrotec.god.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.network.IRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 列表 Activity 模板
 */
public abstract class ListViewActivity extends BaseActivity {

    // 列表视图
    protected PullToRefreshListView mPtrListView;

    /**
     * Null until the first adapterNotify, which builds it from getAdapter; loadDataFailed treats
     * null as an empty list.
     */
    protected BaseAdapter mAdapter;

    // 上次的位置
    protected int mLastPosition;

    /**
     * Direction codes passed to loadData and echoed to loadDataSuccess and loadDataFailed, which
     * use them to decide whether the no-data view may cover the list.
     */
    protected static final int DOWN = 0x1;
    protected static final int UP = 0x2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain ptr_listview and no_data_layout, because findViews and
        // adapterNotify look them up by id.
        setContentView(R.layout.cv_base_listview_ui);
    }

    /**
     * 初始化基本控件
     */
    @Override
    public void findViews() {
        // The no-data button reloads from scratch with a loading indicator, the same path as
        // pulling down.
        setNoDataButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                refreshData();
            }
        });
        // Hidden at start; only showNoData or adapterNotify finding zero items reveals it.
        setVisible(R.id.no_data_layout, false);

        mPtrListView = getView(R.id.ptr_listview);
        mPtrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData();
            }
        });
        ListView listView = mPtrListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemLongClick(parent, view, position, id);
                // Returning true marks the long click as consumed, so subclasses only need to
                // override onListItemLongClick.
                return true;
            }
        });
        mPtrListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(int position) {
                onListLastItemVisible(position);
            }
        });
    }

    /**
     * Uses mPtrListView, so call it only after findViews; a null header is ignored.
     */
    protected void setHeaderView(View headerView) {
        if (headerView != null) {
            mPtrListView.getRefreshableView().addHeaderView(headerView);
        }
    }

    /**
     * 加载数据
     *
     * @param direction DOWN 重新加载，UP 加载更多
     * @return 是否发出了请求
     */
    protected abstract boolean loadData(int direction);

    protected abstract BaseAdapter getAdapter();

    //下拉刷新数据
    protected void refreshData() {
        // A false return means no request went out, so the spinner is stopped here; otherwise
        // loadDataSuccess or loadDataFailed stops it.
        if (!loadData(DOWN)) {
            mPtrListView.onRefreshComplete();
        }
    }

    private void loadMoreData() {
        if (!loadData(UP)) {
            mPtrListView.onRefreshComplete();
            // When the subclass has nothing more to request, the footer shows the no-more-data
            // text instead of loading.
            mPtrListView.mFooterView.setText(R.string.no_more_data);
        }
    }

    // 加载数据成功
    protected void loadDataSuccess(int direction, IRequest<?> request) {
        mPtrListView.onRefreshComplete();
        dismissLoading();
        dismissNoData();
    }

    //加载数据失败
    protected void loadDataFailed(int direction) {
        mPtrListView.onRefreshComplete();
        dismissLoading();
        if (direction == DOWN || mAdapter == null || mAdapter.getCount() == 0) {//加载更多失败时列表里还有数据，不盖住列表
            showNoData();
        }
        // Clearing the remembered position lets the same last item trigger load-more again, so
        // scrolling to the end retries after a failure.
        mLastPosition = 0;
    }

    /**
     * The first call creates and attaches the adapter; later calls only notify it, so getAdapter
     * runs once while mAdapter stays set. The no-data view then follows the count: 0 items shows
     * it, any item hides it.
     */
    protected void adapterNotify() {
        if (mAdapter == null) {
            mAdapter = getAdapter();
            mPtrListView.getRefreshableView().setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        setVisible(R.id.no_data_layout, mAdapter.getCount() == 0);
    }

    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected void onListItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    }

    // 滑到最后一项时加载更多
    protected void onListLastItemVisible(int position) {
        // Repeated callbacks at the same end position are ignored, so one end triggers one load.
        // For example, with 20 rows the end fires at 19 once; after 20 more rows arrive, the next
        // trigger comes at 39.
        if (mLastPosition != position) {
            mLastPosition = position;
            mPtrListView.mFooterView.setText(R.string.loading_data);
            loadMoreData();
        }
    }
}
