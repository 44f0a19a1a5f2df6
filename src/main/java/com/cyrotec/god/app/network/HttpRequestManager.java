/*
 * Gives callers a lazily created shared instance that stores a listener on an IRequest and hands
 * it to HttpRequestAsyncTask, or cancels requests by context.
 */
package com.cyrotec.god.app.network;

import android.content.Context;

/**
 * 操作 {@link HttpRequestAsyncTask},也可以直接操作 {@link HttpRequestAsyncTask}
 * 
 */
public class HttpRequestManager {

	private static HttpRequestManager httpRequestManager = null;

	private HttpRequestManager() {
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public synchronized static HttpRequestManager getInstance() {

		if (httpRequestManager == null) {

			httpRequestManager = new HttpRequestManager();
		}
		return httpRequestManager;
	}

	/**
	 * 执行一个请求
	 * 
	 * @param request
	 *            执行请求的model对象
	 * @param listener
	 */
	public void start(IRequest<?> request,
			OnNetworkCompleteListener<?> listener) {

		// Must be set before sending, because the response handler reads the listener from the
		// request when the reply arrives.
		request.setOnNetworkCompleteListener(listener);
		HttpRequestAsyncTask task = HttpRequestAsyncTask.getInstance();
		task.sendRequest(request);
	}

	public void start(IRequest<?> request,
			OnNetworkCompleteListener2<?> listener) {

		// This binary listener is what the validate-code GET handler calls back.
		request.setOnNetworkCompleteListener2(listener);
		HttpRequestAsyncTask task = HttpRequestAsyncTask.getInstance();
		task.sendRequest(request);
	}
	/**
	 * 取消绑定此Contex的所有请求
	 * 
	 * @param context
	 */
	public void cancel(Context context, boolean mayInterruptIfRunning) {

		HttpRequestAsyncTask task = HttpRequestAsyncTask.getInstance();
		task.cancel(context, mayInterruptIfRunning);
	}

}
