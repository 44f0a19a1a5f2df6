/*
 * Sends HTTP requests described by IRequest objects through one shared AsyncHttpClient, which the
 * static block configures once, and routes each reply back to the listener stored on that request.
 * send can attach a persistent cookie store, adds app version, channel and machine headers, then
 * hands off to the GET/PUT helper or the POST helper, creating a fresh response handler per call.
 * Text replies are parsed into a BaseResult, judged by error code and delivered to
 * OnNetworkCompleteListener; the validate-code GET instead uses a binary handler and
 * OnNetworkCompleteListener2. The cookie store is instance state shared by all requests, and
 * synCookies copies it into the WebView CookieManager.
 */
package com.cyrotec.god.app.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.cyrotec.god.app.ErmuApplication;
import com.cyrotec.god.app.tools.ChannelUtil;
import com.cyrotec.god.app.tools.DeviceUtil;
import com.cyrotec.god.app.tools.Logger;
import com.cyrotec.god.app.tools.PackageManagerUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.utils.DateUtils;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 异步执行网络请求<br>
 * 封装了get、put、post请求，IRequest <?>中定义了请求方式<br>
 * post请求中，如果getPostObject()不为空，则将该对象用gson构造成json字符串进行post发送，否则发送map参数<br>
 * 这里作了一定代码封装，目前可以在 {@link HttpRequestManager}中直接调用：<br>
 * HttpRequestManager.getInstance().start(IRequest<?>,OnNetworkCompleteListener)即可<br>
 */
public class HttpRequestAsyncTask {

	/**
	 * Connection and socket timeout in milliseconds, 10 seconds.
	 */
	private static final int defaultTimeOut = 10 * 1000;
	/**
	 * Pause in milliseconds between automatic retries, passed to setMaxRetriesAndTimeout below.
	 */
	private static final int retryTimeOut = 1 * 1000;
	private static AsyncHttpClient httpClient;
	private static HttpRequestAsyncTask instance = new HttpRequestAsyncTask();

	static {
		httpClient = new AsyncHttpClient();
		httpClient.setMaxConnections(10);
		httpClient.setTimeout(defaultTimeOut);
		// A failing request is retried up to 2 more times, 1000 ms apart.
		httpClient.setMaxRetriesAndTimeout(2, retryTimeOut);
		// At most 5 requests run at once, even though the connection limit is 10.
		httpClient.setThreadPool(Executors.newFixedThreadPool(5));

		// Lets redirect chains revisit a URL they already passed through instead of failing.
		httpClient.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);
	}

	/**
	 * Created lazily by the first request that asks for cookies and has a context; until then
	 * synCookies does nothing.
	 */
	PersistentCookieStore cookieStore;

	private HttpRequestAsyncTask() {

	}

	public static HttpRequestAsyncTask getInstance() {

		return instance;
	}

	/**
	 * 取消绑定此Contex的所有请求
	 * 
	 * @param context
	 */
	public void cancel(Context context, boolean mayInterruptIfRunning) {

		// Matches the context passed to get, put or post in the helpers below, so only requests
		// started with that same context are cancelled.
		httpClient.cancelRequests(context, mayInterruptIfRunning);
	}

	private AsyncHttpClient buildHttpClient() {

		return httpClient;
	}

	public void sendRequest(IRequest<?> param) {

		this.send(param);
	}

	/**
	 * Only name and value are copied, as "name=value;" under urlString, so domain, path and expiry
	 * of the stored cookies are not carried over.
	 */
	public void synCookies(String urlString) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (cookieStore != null) {
			List<Cookie> cookies = cookieStore.getCookies();

			// setCookie每次只接受一个cookie
			for (int i = 0; i < cookies.size(); i++) {
				StringBuilder cookieSb = new StringBuilder();
				Cookie cookie = cookies.get(i);
				cookieSb.append(cookie.getName()).append("=")
						.append(cookie.getValue()).append(";");
				cookieManager.setCookie(urlString, cookieSb.toString());
			}
		}
	}

	/**
	 * Only params[0] is used; any exception is printed and swallowed, so no listener is called,
	 * and with an empty array the result is null.
	 */
	protected IRequest<?> send(IRequest<?>... params) {

		IRequest<?> request = null;
		try {
			AsyncHttpClient httpClient = buildHttpClient();
			request = params[0];
			String urlString = request.getUrlString();
			Context context = request.getContext();

			if (request.isCookieStore() && context != null) {
				if (cookieStore == null) {
					cookieStore = new PersistentCookieStore(
							context.getApplicationContext());
				}
				// 清除过期Cookie
				cookieStore.clearExpired(new Date());
				// Set on the shared client, so the store stays attached for later requests too,
				// including ones that did not ask for cookies.
				httpClient.setCookieStore(cookieStore);
			}
			// 给每一个请求添加版本号判断
			addAppVersion(context, httpClient);

			// With a post object present, sendPostRequest ignores this map.
			RequestParams map = request.getParamsMap();

			// PUT goes with GET; every other method value, null included, falls through to POST.
			if (IRequest.RequestMethod.GET.equals(request.getRequestMethod())
					|| IRequest.RequestMethod.PUT.equals(request.getRequestMethod())) {

				sendGetOrPutRequest(request, httpClient, urlString, context,
						map);
			} else {

				sendPostRequest(request, httpClient, urlString, context, map);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return request;
	}

	/**
	 * 给客户端每一个请求添加版本号判断 app_version channel machine_id
	 * 
	 * @param context
	 * @param httpClient
	 */
	private void addAppVersion(Context context, AsyncHttpClient httpClient) {
		// app_version
		String version = PackageManagerUtil.getVersionName(context);
		// Headers are added to the shared client rather than to this request alone, so they also
		// go out with any request sent after this one.
		httpClient.addHeader("app_version", version);
		// channel
		httpClient.addHeader("channel", ChannelUtil.getChannel());
		// machine_id
		String machine_id = DeviceUtil.getMacAddress(context);
		if (TextUtils.isEmpty(machine_id)) {
			// An empty or missing address is sent as the literal text "null" so the header is
			// always present.
			machine_id = "null";
		}
		httpClient.addHeader("machine_id", machine_id);
	}

	private void sendGetOrPutRequest(IRequest<?> request,
			AsyncHttpClient httpClient, String urlString, Context context,
			RequestParams map) throws UnsupportedEncodingException {
		if (IRequest.RequestMethod.GET.equals(request.getRequestMethod())) {
			// Only an exact string match on the URL selects the binary handler; a null URL throws
			// here and is swallowed by send.
			if (urlString.equals(UrlSet.LOGIN_VALIDATE_CODE)) {
				// 获取验证码接口返回的是图片数据流
				httpClient.get(context, urlString, map,
						new ResultAsyncHttpBinaryResponseHander(request));
			} else {
				httpClient.get(context, urlString, map,
						new ResultAsyncHttpResponseHandler(request));
			}
		} else {
			httpClient.put(context, urlString, map,
					new ResultAsyncHttpResponseHandler(request));
		}
	}

	private void sendPostRequest(IRequest<?> request,
			AsyncHttpClient httpClient, String urlString, Context context,
			RequestParams map) throws UnsupportedEncodingException {

		if (request.getPostObject() != null) {
			Gson gson = new Gson();
			String postobject = gson.toJson(request.getPostObject());
			StringEntity se = new StringEntity(postobject, "UTF-8");
			// The JSON body is sent with a null content type argument, and the params map is not
			// sent at all.
			httpClient.post(context, urlString, se, null,
					new ResultAsyncHttpResponseHandler(request));
		} else {
			httpClient.post(context, urlString, map,
					new ResultAsyncHttpResponseHandler(request));
		}
	}

	private class ResultAsyncHttpResponseHandler extends TextHttpResponseHandler {

		/**
		 * Kept so onPostExecute can log it, test it for image keys and pass it to the listener.
		 */
		public String resultString;
		public IRequest<?> request;

		public ResultAsyncHttpResponseHandler(IRequest<?> request) {

			this.request = request;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Failures take the same path as successes, so the outcome is judged from the body,
			// not the HTTP status; a 500 reply whose body carries errorCode 0 still counts as
			// success.
			handleRequest(responseString);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {

			handleRequest(responseString);
		}

		@Override
		public void onCancel() {
			super.onCancel();

			// Detaching context and listener means any later callback finds request null and does
			// nothing.
			clearRequest();
		}

		private void clearRequest() {
			if (request != null) {
				request.setContext(null);
				request.setOnNetworkCompleteListener(null);
				request = null;
			}
		}

		private void handleRequest(String responseString) {

			this.resultString = responseString;
			// request is null once the request was cancelled or already delivered, which stops a
			// second delivery.
			if (request != null) {
				// 请求完成,得到返回结果
				BaseResult baseResult = getResultObject();
				request.setResponseObject(baseResult);
				onPostExecute(request);
			}
		}

		protected void onPostExecute(IRequest<?> param) {
			OnNetworkCompleteListener onNetworkCompleteListener = param
					.getOnNetworkCompleteListener();
			if (param != null && onNetworkCompleteListener != null) {
				boolean isSuccess = false;
				// Success means errorCode 1000 or 0, for example 2004 fails; otherwise raw text
				// containing both "ImageHeight" and "ImageWidth" also counts as success even if
				// parsing failed.
				if (param.getResponseObject() != null
						&& (1000 == param.getResponseObject().getErrorCode() || param
								.getResponseObject().getErrorCode() == 0)) {
					isSuccess = true;
				} else if (resultString != null
						&& resultString.contains("ImageHeight")
						&& resultString.contains("ImageWidth")) {
					// ImageHeight : "ImageHeight": "1", "ImageWidth": "1",
					isSuccess = true;
				}
				Logger.v(param.getUrlString() + "返回结果 - > " + resultString
						+ "isSuccess:" + isSuccess + param);

				if (isSuccess) {
					onNetworkCompleteListener.onNetworkCompleteSuccess(param,
							resultString);
					clearRequest();
				} else {
					// An empty or null body, as when the server cannot be reached, shows a
					// connection toast before the failure callback.
					if (TextUtils.isEmpty(resultString)) {
						ToastUtils.getInstance()
								.showToast(
										ErmuApplication.getInstance()
												.getApplicationContext(),
										"无法连接服务器，请检查网络");
					}
					// Error code 2004 only broadcasts when the request still has a context and the
					// current user is alive, so a logged-out user gets no broadcast.
					if (param.getResponseObject() != null
							&& 2004 == param.getResponseObject().getErrorCode()) {
						// token无效时，发广播
						if (param.getContext() != null
								&& UserUtil.getCurrentUser() != null
								&& UserUtil.getCurrentUser().isAlive()) {
							setUserDeprecated(param);
						}
					}
					onNetworkCompleteListener.onNetworkCompleteFailed(param,
							resultString);
					// Clearing comes after the callback so the listener still sees the request
					// with its context and listener intact.
					clearRequest();
				}
			}
		}

		private void setUserDeprecated(IRequest<?> param) {
			param.getContext().sendBroadcast(
					new Intent("com.cyrotec.token.deprecated"));
		}

		private BaseResult getResultObject() {

			BaseResult result = null;
			// A request-supplied parser takes precedence; Gson with the request's model type is
			// used only when none is set.
			if (request.getParser() != null) {

				result = request.getParser().parse(resultString);
				if (result == null) {

					Logger.v(request.getUrlString() + "解析失败");
				}
			} else {

				try {
					Logger.v("Type类型:" + request.getModelType());
					GsonBuilder gb = new GsonBuilder(); 
					 gb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {  
					        @Override  
					        public Date deserialize(JsonElement json, Type typeOfT,  
					                JsonDeserializationContext context) throws JsonParseException {  
					            // Date fields must use the "yyyy-MM-dd HH:mm:ss" pattern; a
					            // mismatch makes Gson throw, which the catch below turns into a
					            // null result and thus a failed request.
					            return DateUtils.parseDate(json.getAsJsonPrimitive().getAsString(), new String[]{"yyyy-MM-dd HH:mm:ss"} );  
					        }  
					    }); 
					Gson gs = gb.create(); 
					// The model type must describe a BaseResult subtype, since the parsed value is
					// used as one.
					result = gs.fromJson(resultString, request.getModelType());
					if (result != null)
						Logger.v(request.getUrlString() + "解析结果:"
								+ result.toString());

					if (result == null) {
						Logger.v(request.getUrlString() + "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}
	}

	private class ResultAsyncHttpBinaryResponseHander extends
			BinaryHttpResponseHandler {

		public IRequest<?> request;

		public ResultAsyncHttpBinaryResponseHander(IRequest<?> request) {
			this.request = request;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			// Raw bytes are passed on without any error code check.
			OnNetworkCompleteListener2 onNetworkCompleteListener = request
					.getOnNetworkCompleteListener2();
			onNetworkCompleteListener.onNetworkCompleteSuccess(request,
					binaryData);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
				Throwable error) {
			OnNetworkCompleteListener2 onNetworkCompleteListener = request
					.getOnNetworkCompleteListener2();
			// Failure also passes whatever bytes arrived, possibly none, to the second listener
			// type.
			onNetworkCompleteListener.onNetworkCompleteFailed(request,
					binaryData);
		}

	}
}
