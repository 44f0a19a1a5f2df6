/*
 * Describes one HTTP call: method, URL, request parameters, the model Type used to parse the
 * response, and completion listeners. It is built only through the nested Builder, because the
 * constructor is private. An executor fills in the parsed result with setResponseObject, and
 * callers read it back with getResponseObject. Builder setters write straight into the one
 * instance that create() returns.
 */
package com.cyrotec.god.app.network;

import android.content.Context;

import com.cyrotec.god.model.httpResult.BaseResult;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

/**
 * 一个http请求：请求方式、地址、参数，以及返回结果的model类型 {@link #modelType}<br>
 * 由 {@link Builder} 构造，{@link HttpRequestAsyncTask} 执行
 */
public class IRequest<T> {

    public enum RequestMethod {
        GET, POST, PUT
    }

    /**
     * HTTP is the only protocol value.
     */
    public enum RequestProtocol {
        HTTP
    }

    /**
     * 自定义解析：设置后代替gson按modelType解析
     */
    public interface IParser {
        /**
         * Returns the parsed result itself instead of letting Gson build the modelType.
         */
        BaseResult parse(String result);
    }

    private RequestMethod requestMethod;
    private RequestProtocol requestProtocol;
    private String urlString;
    /** 返回结果的model类型，gson按它解析 */
    private Type modelType;
    private boolean cookieStore;
    private Context context;
    private RequestParams paramsMap;
    private Object postObject;
    private IParser parser;
    /**
     * Empty until whoever runs the request stores the parsed result through setResponseObject.
     */
    private BaseResult responseObject;
    private OnNetworkCompleteListener<?> onNetworkCompleteListener;
    private OnNetworkCompleteListener2<?> onNetworkCompleteListener2;

    private IRequest() {
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public String getUrlString() {
        return urlString;
    }

    public Type getModelType() {
        return modelType;
    }

    public boolean isCookieStore() {
        return cookieStore;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public RequestParams getParamsMap() {
        return paramsMap;
    }

    public Object getPostObject() {
        return postObject;
    }

    public IParser getParser() {
        return parser;
    }

    /**
     * 返回结果，类型由调用处决定(即modelType对应的类)
     */
    @SuppressWarnings("unchecked")
    public <R extends BaseResult> R getResponseObject() {
        return (R) responseObject;
    }

    public void setResponseObject(BaseResult responseObject) {
        this.responseObject = responseObject;
    }

    public OnNetworkCompleteListener<?> getOnNetworkCompleteListener() {
        return onNetworkCompleteListener;
    }

    public void setOnNetworkCompleteListener(OnNetworkCompleteListener<?> listener) {
        this.onNetworkCompleteListener = listener;
    }

    public OnNetworkCompleteListener2<?> getOnNetworkCompleteListener2() {
        return onNetworkCompleteListener2;
    }

    public void setOnNetworkCompleteListener2(OnNetworkCompleteListener2<?> listener) {
        this.onNetworkCompleteListener2 = listener;
    }

    @Override
    public String toString() {
        return " IRequest{" + requestMethod + " " + urlString + "}";
    }

    public static class Builder<T> {

        /**
         * Every setter writes into this one instance, and create() returns it as is. Calling
         * create() twice gives the same object, and setters called afterwards still change a
         * request already handed out.
         */
        private final IRequest<T> request = new IRequest<T>();

        public Builder<T> setRequestMethod(RequestMethod requestMethod) {
            request.requestMethod = requestMethod;
            return this;
        }

        public Builder<T> setRequestProtocol(RequestProtocol requestProtocol) {
            request.requestProtocol = requestProtocol;
            return this;
        }

        public Builder<T> setUrlString(String urlString) {
            request.urlString = urlString;
            return this;
        }

        public Builder<T> setModelType(Type modelType) {
            request.modelType = modelType;
            return this;
        }

        public Builder<T> setCookieStore(boolean cookieStore) {
            request.cookieStore = cookieStore;
            return this;
        }

        public Builder<T> setContext(Context context) {
            request.context = context;
            return this;
        }

        public Builder<T> setParamsMap(RequestParams paramsMap) {
            request.paramsMap = paramsMap;
            return this;
        }

        public IRequest<T> create() {
            return request;
        }
    }
}
