/*
 * Shows a pull-to-refresh grid of the people the current robot knows. loadMoreDataImpl fetches the
 * list: direction DOWN replaces peopleList and UP appends to it. adapterNotify then creates or
 * refreshes the adapter and toggles the empty-state view. Broadcasts for added or deleted people
 * trigger a full refetch. Tapping a cell opens the image viewer with the whole list and the tapped
 * position. The title's right button and the empty-state button both open AddKnownPeopleUI.
 */
package com.cyrotec.god.controller.uiframe.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ViewHolder;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.uiframe.BCHandler;
import com.cyrotec.god.controller.uiframe.me.knownPeople.AddKnownPeopleUI;
import com.cyrotec.god.controller.uiframe.me.knownPeople.ImageViewForKnownUI;
import com.cyrotec.god.model.KnownPeople;
import com.cyrotec.god.model.httpResult.KnownPeopleListResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class KnownPeopleUI extends BaseActivity {
	/**
	 * DOWN means replace the list and UP means append to it; loadMoreDataImpl switches on these.
	 */
	static final int DOWN = 1;
	static final int UP = 2;
	PullToRefreshGridView ptrGirdView;
	/**
	 * Null until the first non-empty DOWN load, which assigns the server's list directly.
	 */
	List<KnownPeople> peopleList;
	MyAdapter mAdapter;
	private LinearLayout ptrTipsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both handlers are registered before super.onCreate, and each refetches the whole list.
		handlerMap.put("com.cyrotec.user.del_known_person", new BCHandler() {
			@Override
			public void handle(Intent intent) {
				refreshData();
			}
		});
		handlerMap.put("com.cyrotec.user.add_known_person", new BCHandler() {
			@Override
			public void handle(Intent intent) {
				refreshData();
			}
		});

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_known_people_ui);
		initView();
	}

	@Override
	protected void initTitle(TitleViews titleViews) {
		titleViews.mBaseTitle.setText("认识的人");
		titleViews.mBaseTitleImageRight.setImageResource(R.drawable.add);
	}

	@Override
	public void findViews() {
		// Shows a loading indicator and refetches; this pairs with the failure callback that calls
		// showNoData.
		setNoDataButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				refreshData();
			}
		});
	}

	private void loadMoreDataImpl(final int direction) {
		RequestParams requestParams = new RequestParams();
		// With no current robot, the request is still sent, with an empty robotId.
		requestParams.add(
				"robotId",
				UserUtil.getCurrentUser().getCurrentRobot() != null ? UserUtil
						.getCurrentUser().getCurrentRobot().getId() : "");
		ServerApi.getKnownPeople(KnownPeopleUI.this, requestParams,
				new OnNetworkCompleteListener<KnownPeopleListResult>() {
					@Override
					public void onNetworkCompleteSuccess(
							IRequest<KnownPeopleListResult> result,
							String resultString) {
						dismissLoading();
						dismissNoData();
						KnownPeopleListResult knownPeopleListResult = result
								.getResponseObject();

						if (knownPeopleListResult.getList() != null
								&& knownPeopleListResult.getList().size() > 0) {
							// UP appends to peopleList, so an earlier DOWN load must already have
							// set it.
							switch (direction) {
							case DOWN:
								peopleList = knownPeopleListResult.getList();
								break;
							case UP:
								peopleList.addAll(knownPeopleListResult
										.getList());
								break;
							}
						} else {
							// On an empty result, only DOWN clears the list; UP keeps what is
							// shown. Both directions set the footer to the no-more-data text.
							if (direction == DOWN) {
								if (peopleList != null)
									peopleList.clear();
							}

							ptrGirdView.mFooterView
									.setText(getString(R.string.no_more_data));
						}
						// Called for both empty and non-empty results, so the empty-state view is
						// re-evaluated every time.
						adapterNotify();
					}

					@Override
					public void onNetworkCompleteFailed(
							IRequest<KnownPeopleListResult> result,
							String resultString) {
						dismissLoading();
						showNoData();
					}
				});
	}

	/**
	 * The first call creates the adapter and attaches it to the grid; later calls only notify. The
	 * tips view is shown when peopleList is null or empty.
	 */
	private void adapterNotify() {
		if (mAdapter == null) {
			mAdapter = new MyAdapter();
			ptrGirdView.getRefreshableView().setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		if (peopleList == null || peopleList.size() == 0) {
			ptrTipsView.setVisibility(View.VISIBLE);
		} else {
			ptrTipsView.setVisibility(View.GONE);
		}
	}

	private void loadMoreData() {
		loadMoreDataImpl(UP);
	}

	private void refreshData() {
		loadMoreDataImpl(DOWN);
	}

	private void initView() {
		ptrGirdView = (PullToRefreshGridView) getView(R.id.ptrView);
		ptrTipsView = (LinearLayout) getView(R.id.no_data_layout);
		setText(R.id.no_data_tips, "您的尔朵谁都不认识，\n给他添加一个认识的人吧");
		setText(R.id.btn_refresh, "添 加");
		setOnClickListener(R.id.btn_refresh, this);
		ptrGirdView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Ends the pull indicator immediately instead of waiting for the response. Pulling
				// up only ends the indicator and loads nothing.
				ptrGirdView.onRefreshComplete();
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				ptrGirdView.onRefreshComplete();
			}
		});

		// Runs before any data arrives, so the grid gets its adapter and the empty-state view is
		// visible during the first load.
		adapterNotify();

		ptrGirdView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> l, View v,
							int position, long id) {
						KnownPeople p = (KnownPeople) l.getAdapter().getItem(
								position);
						if (p != null) {
							// Passes the full peopleList and the tapped position so the viewer can
							// open at that person.
							ImageViewForKnownUI.startImageViewUI(
									KnownPeopleUI.this, peopleList, position);
						}
					}

				});

		showLoading();
		refreshData();
	}

	@Override
	protected void onFastClick(View v) {
		switch (v.getId()) {
		// initView relabels btn_refresh as the add button, so it opens the add screen just like
		// the title's right button.
		case R.id.btn_refresh:
			addPerson();
			break;
		case R.id.base_title_left_container:
			finish();
			break;
		case R.id.base_title_right_container:
			addPerson();
			break;
		}
	}

	private void addPerson() {
		Intent intent = new Intent(KnownPeopleUI.this, AddKnownPeopleUI.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return peopleList != null ? peopleList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return peopleList != null ? peopleList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = View.inflate(KnownPeopleUI.this,
						R.layout.item_known_people_ui, null);
				viewHolder = new ViewHolder(convertView, KnownPeopleUI.this);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Reads peopleList directly. The relationship is shown as the name and the URL is
			// loaded as the avatar.
			KnownPeople kp = peopleList.get(position);
			viewHolder.position = position;
			viewHolder.setText(R.id.user_name, kp.getRelationship());
			viewHolder.setImageUrl(R.id.user_avatar, kp.getUrl());
			return convertView;
		}

	}

}
