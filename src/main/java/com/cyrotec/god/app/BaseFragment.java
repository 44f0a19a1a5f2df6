/*
 * Base fragment that turns show calls from FragmentController into a one-time onFirstVisibleLoad
 * plus an onVisible on every show, holding the call back until the view exists. It also routes
 * local broadcasts to BCHandler objects by intent action, and passes clicks to onFastClick only
 * when BaseActivity.isFastDoubleClick() is false. View shortcuts go through a ViewHolder built
 * lazily over the root view. Loading and no-data display prefer views in the fragment's own layout
 * and otherwise fall back to the host BaseActivity. onAttach must run before registerBCHandler or
 * sendLocalBroadcast, because it sets the broadcast manager.
 */
package com.cyrotec.god.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.cyrotec.god.R;
import com.cyrotec.god.controller.uiframe.BCHandler;

import java.util.Map;

/**
 * Fragment 基类，由 FragmentController 切换显示
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Built on first use by getViewHolder over the current root view. It is reset in
     * onDestroyView, so a recreated view gets a new holder instead of cached views from the old
     * hierarchy.
     */
    private ViewHolder viewHolder;

    /**
     * Cleared by the first dispatchVisible that finds a view, so onFirstVisibleLoad runs at most
     * once for each fragment instance, even when the view is later destroyed and recreated.
     */
    private boolean isFirstVisible = true;

    // 显示时视图尚未创建，等 onActivityCreated 再通知
    private boolean pendingVisible;

    private LocalBroadcastManager mLocalBroadcastManager;

    private CommandReceiver cmdReceiver;

    /**
     * Sends each received intent to the BCHandler stored under its action. It only receives the
     * actions that registerBCHandler put into the filter, so a handler missing from the map is
     * skipped instead of failing.
     */
    private class CommandReceiver extends BroadcastReceiver {

        private final Map<String, BCHandler> handlerMap;

        CommandReceiver(Map<String, BCHandler> handlerMap) {
            this.handlerMap = handlerMap;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BCHandler handler = handlerMap.get(intent.getAction());
            if (handler != null) {
                handler.handle(intent);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The manager is kept from attach onward. Every later register, unregister and send call
        // depends on this field being set.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    // support-v4 19.1.0 的 Fragment 没有 getContext()
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays a dispatchVisible that arrived before the view was created, unless the fragment
        // is hidden by then.
        if (pendingVisible && !isHidden()) {
            dispatchVisible();
        }
    }

    /**
     * 由 FragmentController 在显示本页时调用
     */
    void dispatchVisible() {
        // With no view yet, only the request is remembered. onActivityCreated later calls back
        // into this method once getView() is non-null.
        if (getView() == null) {
            pendingVisible = true;
            return;
        }
        pendingVisible = false;
        // A first show runs the lazy load before onVisible, so subclasses can rely on that data
        // being started when onVisible runs.
        if (isFirstVisible) {
            isFirstVisible = false;
            onFirstVisibleLoad();
        }
        onVisible();
    }

    // 每次显示时调用
    protected void onVisible() {
    }

    // 第一次显示时调用一次（懒加载）
    protected void onFirstVisibleLoad() {
    }

    @Override
    public void onClick(View v) {
        // A click that BaseActivity.isFastDoubleClick() reports as too quick is dropped.
        // Subclasses override onFastClick instead of onClick.
        if (!BaseActivity.isFastDoubleClick()) {
            onFastClick(v);
        }
    }

    protected void onFastClick(View v) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the holder because its cached views belong to the view that was just destroyed.
        viewHolder = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cmdReceiver is non-null only after registerBCHandler. A fragment that never registers
        // has nothing to unregister here.
        if (cmdReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(cmdReceiver);
            cmdReceiver = null;
        }
    }

    protected void registerBCHandler(Map<String, BCHandler> handlers) {
        // A second call replaces the first. For example, registering {A} and then {B} means an A
        // broadcast no longer reaches this fragment, because only the newest map's actions are in
        // the filter.
        if (cmdReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(cmdReceiver);
        }
        cmdReceiver = new CommandReceiver(handlers);
        IntentFilter intentFilter = new IntentFilter();
        for (String action : handlers.keySet()) {
            intentFilter.addAction(action);
        }
        mLocalBroadcastManager.registerReceiver(cmdReceiver, intentFilter);
    }

    protected void sendLocalBroadcast(Intent i) {
        mLocalBroadcastManager.sendBroadcast(i);
    }

    // ============ 控件（在本 Fragment 的根视图中查找） ============

    private ViewHolder getViewHolder() {
        // getView() must be non-null when the holder is first built, so these view shortcuts are
        // for use between view creation and onDestroyView.
        if (viewHolder == null) {
            viewHolder = new ViewHolder(getView(), getContext());
        }
        return viewHolder;
    }

    public <T extends View> T getView(int viewId) {
        return getViewHolder().getView(viewId);
    }

    public void setText(int viewId, CharSequence value) {
        getViewHolder().setText(viewId, value);
    }

    public void setVisible(int viewId, boolean visible) {
        getViewHolder().setVisible(viewId, visible);
    }

    public void setImageResource(int viewId, int imageResId) {
        getViewHolder().setImageResource(viewId, imageResId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getViewHolder().setOnClickListener(viewId, listener);
    }

    // ============ 加载及无数据提示 ============

    private BaseActivity getHost() {
        Activity activity = getActivity();
        // Is null when the fragment is detached or its activity is not a BaseActivity. The loading
        // methods then do nothing.
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    private View findOwnView(int viewId) {
        View root = getView();
        return root == null ? null : root.findViewById(viewId);
    }

    public void showLoading() {
        BaseActivity host = getHost();
        if (host != null) {
            host.showLoading();
        }
    }

    public void showLoading(String message) {
        BaseActivity host = getHost();
        if (host != null) {
            host.showLoading(message);
        }
    }

    public void dismissLoading() {
        BaseActivity host = getHost();
        if (host != null) {
            host.dismissLoading();
        }
    }

    public void showNoData() {
        setNoDataVisible(true);
    }

    public void dismissNoData() {
        setNoDataVisible(false);
    }

    private void setNoDataVisible(boolean visible) {
        // A no_data_layout in this fragment's own view takes priority. The host activity's no-data
        // view is used only when this layout lacks one or there is no view yet.
        View noData = findOwnView(R.id.no_data_layout);
        if (noData != null) {
            noData.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        BaseActivity host = getHost();
        if (host != null) {
            if (visible) {
                host.showNoData();
            } else {
                host.dismissNoData();
            }
        }
    }

    public void setNoDataButtonOnClickListener(View.OnClickListener listener) {
        // Same lookup order as setNoDataVisible: the fragment's own btn_refresh first, then the
        // host activity's.
        View button = findOwnView(R.id.btn_refresh);
        if (button != null) {
            button.setOnClickListener(listener);
            return;
        }
        BaseActivity host = getHost();
        if (host != null) {
            host.setNoDataButtonOnClickListener(listener);
        }
    }
}
