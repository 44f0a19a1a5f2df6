/*
 * Receives raw byte replies, on success or failure, from the binary response handler.
 */
package com.cyrotec.god.app.network;

public interface OnNetworkCompleteListener2<T> {

	/**
	 * 请求完成，成功
	 */
	public void onNetworkCompleteSuccess(IRequest<T> request, byte[] result);

	/**
	 * 请求完成，失败
	 */
	public void onNetworkCompleteFailed(IRequest<T> request, byte[] result);
}
