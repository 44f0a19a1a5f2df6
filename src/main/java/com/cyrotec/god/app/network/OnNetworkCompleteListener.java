package com.cyrotec.god.app.network;

/**
 * 在 {@link HttpRequestAsyncTask} 接口 {@link IRequest#modelType}
 * 中设置请求model，并返回结果
 * 
 */
public interface OnNetworkCompleteListener<T> {

	/**
	 * 请求完成，成功
	 */
	public void onNetworkCompleteSuccess(IRequest<T> request, String result);

	/**
	 * 请求完成，失败
	 */
	public void onNetworkCompleteFailed(IRequest<T> request, String result);
}
