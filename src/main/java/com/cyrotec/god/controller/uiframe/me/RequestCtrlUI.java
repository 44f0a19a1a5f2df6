/*
 * Shows requests other users sent to the current user and lets them accept or ignore each one.
 * loadData fetches the whole list by user id, and a reload is started on create, by the refresh
 * button, by a new Intent, and by the local broadcast com.cyrotec.receive_request_ctrl. Results
 * land in the shared requests list, which MyAdapter reads directly. Accepting or ignoring calls
 * the server, then changes that item's state in place and redraws, so the row swaps its buttons
 * for a status label without a reload.
 */
package com.cyrotec.god.controller.uiframe.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ListViewActivity;
import com.cyrotec.god.app.ViewHolder;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.uiframe.BCHandler;
import com.cyrotec.god.model.RequestCtrl;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.model.httpResult.RequestCtrlListResult;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 接受成员听筒申请的管理界面
 */
public class RequestCtrlUI extends ListViewActivity {

    /**
     * Rows behind the adapter; null until the first non-empty load, replaced on each DOWN load.
     */
    List<RequestCtrl> requests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Maps the broadcast action com.cyrotec.receive_request_ctrl to a reload of the list; the
        // entry is added before super.onCreate runs.
        handlerMap.put("com.cyrotec.receive_request_ctrl", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                refreshData();
            }
        });
        super.onCreate(savedInstanceState);
        setHeaderView(null);
        setText(R.id.no_data_tips, "您还没有收到申请信息~");
        setOnClickListener(R.id.btn_refresh, this);
        setText(R.id.btn_refresh, "刷新");
        refreshData();
    }

    /**
     * Last list row the user tapped.
     */
    RequestCtrl currentAdmin;

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClick(parent, view, position, id);
        // getItem returns null while requests is null, so a tap then changes nothing.
        RequestCtrl member = (RequestCtrl) parent.getAdapter().getItem(position);
        if (member != null) {
            if (currentAdmin != null) {
            }
            currentAdmin = member;
            adapterNotify();
        }

    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new Intent so later getIntent calls see it, then reloads the list.
        setIntent(intent);
        refreshData();
    }

    @Override
    protected boolean loadData(final int direction) {
        // UP (loading more) is not supported
        if (direction == UP) {
            return false;
        }

        // Only the current user's id is sent and the server returns the whole list, so there is no
        // paging.
        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", UserUtil.getCurrentUser().getId());
        ServerApi.getRequestCtrls(this, requestParams, new OnNetworkCompleteListener<RequestCtrlListResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<RequestCtrlListResult> result, String resultString) {
                loadDataSuccess(direction, result);
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<RequestCtrlListResult> result, String resultString) {
                loadDataFailed(direction);
            }
        });
        // Returning true reports that a request was started; the outcome arrives later in
        // loadDataSuccess or loadDataFailed.
        return true;
    }

    @Override
    protected void loadDataSuccess(int direction, IRequest<?> result) {
        super.loadDataSuccess(direction, result);
        RequestCtrlListResult requestCtrlListResult = (RequestCtrlListResult) result.getResponseObject();
        // Only a non-empty result changes requests: DOWN replaces the list, and UP would append to
        // it, though loadData never starts an UP load.
        if (requestCtrlListResult.getList() != null && requestCtrlListResult.getList().size() > 0) {
            // DOWN replaces the list, UP appends to it
            switch (direction) {
                case DOWN:
                    requests = requestCtrlListResult.getList();
                    break;
                case UP:
                    requests.addAll(requestCtrlListResult.getList());
                    break;
            }
        } else {
            // An empty DOWN result clears old rows so none are shown; for either direction the
            // footer then shows the no-more-data text.
            if (direction == DOWN) {
                if (requests != null) {
                    requests.clear();
                }
            }

            mPtrListView.mFooterView.setText(getString(R.string.no_more_data));
        }
        adapterNotify();
    }

    @Override
    protected void loadDataFailed(int direction) {
        super.loadDataFailed(direction);
        // A failed load shows the no-data view.
        showNoData();
    }

    @Override
    protected BaseAdapter getAdapter() {
        return new MyAdapter();
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText("申请管理");
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // requests is null before the first non-empty load, so the count is 0 then.
            return requests != null ? requests.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return requests != null ? requests.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the tag; only a new row is inflated.
            if (convertView == null) {
                convertView = View.inflate(RequestCtrlUI.this, R.layout.item_request_ctrl_ui, null);
                viewHolder = new ViewHolder(convertView, RequestCtrlUI.this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.position = position;
            // Both click listeners are bound again on each call because a recycled view may still
            // hold the previous row's request.
            final RequestCtrl request = requests.get(position);
            viewHolder.setText(R.id.reqeust_relation, "关系:  " + request.getRelationship());
            viewHolder.setText(R.id.request_onlyId, "尔朵:  " + request.getOnlyId());
            viewHolder.setText(R.id.request_user, "用户:  " + request.getUsername());
            viewHolder.setOnClickListener(R.id.request_btn_agree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreeOrIgnoreRequest(true, request);
                }
            });
            viewHolder.setOnClickListener(R.id.request_btn_ignore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreeOrIgnoreRequest(false, request);
                }
            });
            // State 0 (pending) and any unknown value show both buttons; 1 shows 已接受 and 2 shows
            // 已忽略 with the buttons hidden. These are the values agreeOrIgnoreRequest stores after
            // the server replies.
            switch (request.getState()) {
                case 0:
                    viewHolder.setVisible(R.id.request_btn_ignore, true);
                    viewHolder.setVisible(R.id.request_btn_agree, true);
                    viewHolder.setVisible(R.id.request_state, false);

                    break;
                case 1:
                    viewHolder.setVisible(R.id.request_btn_agree, false);
                    viewHolder.setVisible(R.id.request_btn_ignore, false);
                    viewHolder.setVisible(R.id.request_state, true);
                    viewHolder.setText(R.id.request_state, "已接受");

                    break;
                case 2:
                    viewHolder.setVisible(R.id.request_btn_agree, false);
                    viewHolder.setVisible(R.id.request_btn_ignore, false);
                    viewHolder.setVisible(R.id.request_state, true);
                    viewHolder.setText(R.id.request_state, "已忽略");
                    break;
                default:
                    viewHolder.setVisible(R.id.request_btn_ignore, true);
                    viewHolder.setVisible(R.id.request_btn_agree, true);
                    viewHolder.setVisible(R.id.request_state, false);
                    break;
            }
            return convertView;
        }


    }

    @Override
    protected void onFastClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                refreshData();
                break;
            case R.id.base_title_left_container:
                // The left title button closes the screen.
                finish();
                break;
        }

    }

    /**
     * agree or ignore the request of the ctrl
     */
    private void agreeOrIgnoreRequest(final boolean agree, final RequestCtrl requestCtrl) {
        showLoading();
        RequestParams requestParams = new RequestParams();
        // confirm is "1" to accept and "2" to ignore, the same codes stored in the row's state on
        // success.
        requestParams.add("urshipId", requestCtrl.getId());
        requestParams.add("confirm", agree?"1" : "2");
        requestParams.add("userId", UserUtil.getCurrentUser().getId());
        ServerApi.confirmRequest(this, requestParams, new OnNetworkCompleteListener<BaseResult>() {


            @Override
            public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
                dismissLoading();
                ToastUtils.getInstance().showToast(RequestCtrlUI.this, "成功");
                // The row is updated in memory instead of reloading; the
                // com.cyrotec.request_handled broadcast lets other screens know a request was
                // processed.
                requestCtrl.setState(agree ? 1: 2);
                mAdapter.notifyDataSetChanged();
                sendLocalBroadcast(new Intent("com.cyrotec.request_handled"));
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
                dismissLoading();
                ToastUtils.getInstance().showToast(RequestCtrlUI.this, "失败");
                // On failure the row is set back to pending, so both buttons show again.
                requestCtrl.setState(0);
                mAdapter.notifyDataSetChanged();
            }
        });
    }


}
