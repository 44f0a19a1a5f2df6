/*
 * Base fragment for a pull-to-refresh list with pinned section headers, where subclasses supply
 * the adapter and the loading logic. Loading starts on the first visible load. Pull-down and the
 * refresh or no-data buttons request DOWN, and reaching the last item requests UP once per
 * distinct position. Subclasses report results through loadDataSuccess, loadDataFailed and
 * adapterNotify, which toggle the loading and empty views and the footer text.
 */
package com.cyrotec.god.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyrotec.god.R;
import com.cyrotec.god.app.network.IRequest;
import com.handmark.pulltorefresh.library.PinnedHeaderListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedHeaderListView;

public abstract class PinnedListViewFragment  extends BaseFragment{

	private LinearLayout ptrTipsView;
	private PinnedHeaderListView pinnedHeaderListView;
	protected PullToRefreshPinnedHeaderListView ptrListView;
	BaseAdapter mAdapter;
	/**
	 * The last-item position that already triggered a load-more. It is reset to 0 on failure so
	 * the same position can retry.
	 */
	int mLastPosition;

	/**
	 * Direction codes passed to loadData: DOWN reloads from the start, UP loads the next page.
	 */
	protected static final int DOWN = 0x1;
	protected static final int UP = 0x2;

	@Override
	protected void onFirstVisibleLoad() {
		super.onFirstVisibleLoad();
		setNoDataButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				refreshData();
			}
		});
		// Runs after super.onFirstVisibleLoad and finishes with the first refreshData call.
		initBaseView();
	}

	private void initBaseView() {
		ptrTipsView = (LinearLayout) getView(R.id.no_data_layout);
		setOnClickListener(R.id.btn_refresh, this);
		ptrListView = (PullToRefreshPinnedHeaderListView) getView(R.id.pinnedListView);
		pinnedHeaderListView = ptrListView.getRefreshableView();
		pinnedHeaderListView.setPinHeaders(true);
		pinnedHeaderListView.setSelector(android.R.color.transparent);
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PinnedHeaderListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {
				// Pull-up only ends the indicator; more data is loaded through the last-item
				// listener instead.
				ptrListView.onRefreshComplete();
			}
		});
		ptrListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		ptrListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible(int position) {
				onListLastItemVisible(position);
			}
		});
		refreshData();
	}

	protected void onListLastItemVisible(int position) {
		// Each end position triggers one load-more; a repeat callback at the same position does
		// nothing.
		if (mLastPosition != position) {
			mLastPosition = position;
			ptrListView.mFooterView.setText(R.string.loading_data);
			loadMoreData();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cv_base_pinnedlistview_fg, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The first call creates the adapter through getAdapter and attaches it, and later calls only
	 * notify it. An empty adapter shows the no-data layout, and the footer shows the no-more text
	 * when hasMore is false.
	 */
	protected void adapterNotify(boolean hasMore) {
		if (mAdapter == null) {
			mAdapter = getAdapter();
			ptrListView.getRefreshableView().setAdapter(mAdapter);
		}
		else {
			mAdapter.notifyDataSetChanged();
		}
		if (mAdapter.getCount() == 0) {
			ptrTipsView.setVisibility(View.VISIBLE);
		}
		else {
			ptrTipsView.setVisibility(View.GONE);
		}
		ptrListView.mFooterView.setText(hasMore ? "" : getString(R.string.no_more_data));
	}

	protected abstract void loadData(int direction);

	protected abstract BaseAdapter getAdapter();

	private void loadMoreData() {
		loadData(UP);
	}

	protected void loadDataSuccess(int direction, IRequest<?> request) {
		ptrListView.onRefreshComplete();
		dismissLoading();
		dismissNoData();
	}

	protected void loadDataFailed(int direction) {
		ptrListView.onRefreshComplete();
		dismissLoading();
		showNoData();
		// Reset so the next time the last item is reached, a new load is allowed.
		mLastPosition = 0;
	}

	protected void refreshData() {
		loadData(DOWN);
	}

	@Override
	protected void onFastClick(View v) {
		switch(v.getId()){
			case R.id.btn_refresh:
				showLoading();
				refreshData();
				break;
		}
	}
}
