/*
 * Builds typed HTTP request objects for the app's server calls without sending them; the calls
 * cover account, robot, Wi-Fi, photo, family, known-person and request operations. One lazily
 * created instance is reached through getInstance. Each public method runs the same
 * IRequest.Builder chain and differs only in the request method, the UrlSet constant, the Gson
 * model type and the parameters. Most methods take a RequestParams the caller has already filled;
 * the update check and the nickname check build theirs here from plain strings. Beyond the
 * singleton no state is kept, and each call returns a new IRequest that nothing here sends.
 */
package com.cyrotec.god.app.network;

import android.content.Context;

import com.cyrotec.god.model.httpResult.AppUserResult;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.model.httpResult.FamilyMemberListResult;
import com.cyrotec.god.model.httpResult.IMUserResult;
import com.cyrotec.god.model.httpResult.KnownPeopleListResult;
import com.cyrotec.god.model.httpResult.RegResult;
import com.cyrotec.god.model.httpResult.RequestCtrlListResult;
import com.cyrotec.god.model.httpResult.RobotListResult;
import com.cyrotec.god.model.httpResult.RobotPhotoListResult;
import com.cyrotec.god.model.httpResult.RobotResult;
import com.cyrotec.god.model.httpResult.UpdateInfoResult;
import com.cyrotec.god.model.httpResult.WifiListResult;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

/**
 * 功能：构造http请求
 */
public class RequestMaker {

    /**
     * Holds the single instance. It stays null until the first getInstance call, so loading the
     * class builds nothing.
     */
    private static RequestMaker requestMaker = null;

    /**
     * Private, so getInstance is the only way to get an instance; the class has no instance fields
     * to set up.
     */
    private RequestMaker() {

    }

    /**
     * synchronized makes the null check and the assignment one step, so two threads that call for
     * the first time together still share one object; every later call also takes the class lock,
     * though only to read the field.
     */
    public static synchronized RequestMaker getInstance() {
        if (requestMaker == null) {
            requestMaker = new RequestMaker();
        }
        return requestMaker;
    }



    public IRequest<BaseResult> findbackPwd(Context context, RequestParams paramsMap) {
        // The anonymous TypeToken subclass is Gson's way to keep the full type at runtime despite
        // erasure, and getType() gives the java.lang.reflect.Type that setModelType takes.
        // setCookieStore(true), the HTTP protocol and the context are set the same way in every
        // chain in this class, and create() ends each chain.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.FINDBACK_PWD).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(paramsMap).create();
        // Returning the IRequest has no network effect; nothing in this class runs it.
        return iRequest;
    }

    public IRequest<BaseResult> getLoginValidateCode(Context context, RequestParams paramsMap) {
        // One of only two chains here that use GET instead of POST; the other is userLogOut.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.LOGIN_VALIDATE_CODE).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(paramsMap).create();
        return iRequest;
    }

    public IRequest<BaseResult> withdraw(Context context, RequestParams paramsMap) {
        // Same POST shape as findbackPwd, aimed at UrlSet.WITH_DRAW, with the reply parsed as a
        // plain BaseResult.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.WITH_DRAW).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(paramsMap).create();
        return iRequest;
    }

    public IRequest<BaseResult> modifyUserPwd(Context context, RequestParams paramsMap) {
        // The caller's RequestParams goes straight to setParamsMap; this method adds no password
        // fields itself.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.MODIFY_USER_PWD).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(paramsMap).create();
        return iRequest;
    }

    /**
     * 检测app更新的http请求
     */
    public IRequest<UpdateInfoResult> getAppUpdateRequest(Context context, String version, String osversion, String channel) {
        // Builds its own params. The argument named version is sent under the key versionCode. For
        // example getAppUpdateRequest(ctx, "12", "9", "store") yields versionCode=12, osversion=9,
        // channel=store.
        RequestParams paramsMap = new RequestParams();
        paramsMap.put("versionCode", version);
        paramsMap.put("osversion", osversion);
        paramsMap.put("channel", channel);
        // Unlike the other POST chains, the reply type here is UpdateInfoResult, and the declared
        // generic type matches the token.
        IRequest<UpdateInfoResult> iRequest = new IRequest.Builder<UpdateInfoResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_APP_UPDATE).setModelType(new TypeToken<UpdateInfoResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(paramsMap).create();
        return iRequest;
    }

    public IRequest<BaseResult> updateGPS(Context context, RequestParams params) {
        // The location fields must already be in params; this method only picks the URL and a
        // BaseResult reply.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.UPDATE_GPS).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    public IRequest<BaseResult> perfectBasic(Context context, RequestParams params) {
        // Same POST and BaseResult shape as the other profile calls, aimed at
        // UrlSet.URL_REG_PERFECT_BASIC.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_REG_PERFECT_BASIC).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    /**
     * 退出登录
     */
    public IRequest<BaseResult> userLogOut(Context context) {
        // No parameters are sent: null, not an empty RequestParams, is passed to setParamsMap, so
        // whatever runs this request is handed a null params map.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.LOGOUT).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(null).create();
        return iRequest;
    }

    /**
     * 登录
     */

    public IRequest<BaseResult> login(Context context, RequestParams requestParams) {
        // The type token names AppUserResult, but the returned IRequest is typed with BaseResult.
        // The Type handed to setModelType and the compile-time type therefore differ, so check
        // both when changing either.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_USER_LOGIN).setModelType(new TypeToken<AppUserResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(requestParams).create();
        return iRequest;
    }

    /**
     * 注册
     */
    public IRequest<BaseResult> reg(Context context, RequestParams requestParams) {
        // As in login, the token names RegResult while the signature only promises BaseResult.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_USER_REG).setModelType(new TypeToken<RegResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(requestParams).create();
        return iRequest;
    }

    /**
     * 根据手机号码取验证码
     */

    public IRequest<BaseResult> getPhoneCode(Context context, RequestParams requestParams) {

        // The constant is used as spelled in UrlSet, URL_GET_PHONT_CODE. The phone number must
        // already be in requestParams, since nothing is added here.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_GET_PHONT_CODE).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(requestParams).create();
        return iRequest;
    }

    /***
     * 验证昵称是否被注册过
     */
    public IRequest<BaseResult> getVerifyNickName(Context context, String nickName) {
        // Builds a one-entry RequestParams under the key nickName; for example
        // getVerifyNickName(ctx, "Tom") sends nickName=Tom.
        RequestParams requestParams = new RequestParams();
        requestParams.put("nickName", nickName);
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_VERIFY_NICKNAME).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(requestParams).create();
        return iRequest;
    }

    public IRequest<BaseResult> getIMUserInfo(Context context, RequestParams requestParams) {
        // A third case where the token (IMUserResult) is more specific than the declared
        // BaseResult.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_GET_IMINFO).setModelType(new TypeToken<IMUserResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(requestParams).create();
        return iRequest;
    }

    public IRequest<RobotResult> bindRobot(Context context, RequestParams requestParams) {
        // Here the declared type and the token agree (RobotResult), so callers get the robot model
        // through the generic parameter itself.
        IRequest<RobotResult> iRequest = new IRequest.Builder<RobotResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_BIND_ROBOT).setModelType(new TypeToken<RobotResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(requestParams).create();
        return iRequest;
    }

    /**
     * 获取用户机器人列表
     */
    public IRequest<RobotListResult> getRobotList(Context context, RequestParams requestParams) {
        // Returns a RobotListResult request; which user's robots come back depends only on what
        // the caller put in requestParams.
        IRequest<RobotListResult> iRequest = new IRequest.Builder<RobotListResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_LIST_ROBOT).setModelType(new TypeToken<RobotListResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(requestParams).create();
        return iRequest;
    }

    /**
     * 获取机器人的wifi列表
     */
    public IRequest<WifiListResult> getRobotWifis(Context context, RequestParams requestParams) {
        // The reply is parsed as WifiListResult; the robot whose list is wanted has to be named in
        // requestParams.
        IRequest<WifiListResult> iRequest = new IRequest.Builder<WifiListResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_LIST_ROBOT_WIFIS).setModelType(new TypeToken<WifiListResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(requestParams).create();
        return iRequest;
    }

    /**
     * 添加wifi
     */
    public IRequest<BaseResult> addRobotWifi(Context context, RequestParams requestParams) {
        // Adding a Wi-Fi entry returns only a BaseResult, so any updated list has to be fetched
        // again with getRobotWifis.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_LIST_ADD_ROBOT_WIFI).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(requestParams).create();
        return iRequest;
    }


    public IRequest<BaseResult> deleteRobotWifi(Context context,RequestParams params){
        // Pairs with addRobotWifi: the same POST shape, with URL_LIST_DEL_ROBOT_WIFI in place of
        // URL_LIST_ADD_ROBOT_WIFI.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_LIST_DEL_ROBOT_WIFI).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }
    /**
     * 获取机器人照片列表
     */
    public IRequest<RobotPhotoListResult> getRobotPhotos(Context context,RequestParams params){
        // The reply is parsed as RobotPhotoListResult, and the declared type matches the token.
        IRequest<RobotPhotoListResult> iRequest = new IRequest.Builder<RobotPhotoListResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_GET_PHOTOS).setModelType(new TypeToken<RobotPhotoListResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    /**
     * 获取熟人
     */
    public IRequest<KnownPeopleListResult> getKnownPeople(Context context,RequestParams params){
        // Typed end to end as KnownPeopleListResult; the filter values come from params.
        IRequest<KnownPeopleListResult> iRequest = new IRequest.Builder<KnownPeopleListResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_GET_KNOWN_PEOPLE).setModelType(new TypeToken<KnownPeopleListResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    /**
     * 获取家人
     */
    public IRequest<FamilyMemberListResult> getFamily(Context context,RequestParams params){
        // Typed end to end as FamilyMemberListResult; addKnownPerson and delKnownPerson change the
        // known-people list, not this one.
        IRequest<FamilyMemberListResult> iRequest = new IRequest.Builder<FamilyMemberListResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_GET_FAMILY).setModelType(new TypeToken<FamilyMemberListResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    /**
     * 转移管理员
     */
    public IRequest<BaseResult> transAdmin(Context context,RequestParams params){
        // Only a BaseResult comes back, so after a transfer the caller has to fetch the family or
        // robot data again to see new roles.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_TRANS_ADMIN).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    /**
     * 删除关系
     */
    public IRequest<BaseResult> delRelationship(Context context,RequestParams params){
        // Same POST and BaseResult shape as transAdmin, aimed at UrlSet.URL_DEL_RELATIONSHIP.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_DEL_RELATIONSHIP).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    /**
     * 获取请求列表
     */
    public IRequest<RequestCtrlListResult> getRequestCtrls(Context context,RequestParams params){
        // Fetches the pending requests that confirmRequest later answers, parsed as
        // RequestCtrlListResult.
        IRequest<RequestCtrlListResult> iRequest = new IRequest.Builder<RequestCtrlListResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_GET_REQUEST_CTRLS).setModelType(new TypeToken<RequestCtrlListResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    /**
     * 确认请求
     */
    public IRequest<BaseResult> confirmRequest(Context context,RequestParams params){
        // One endpoint, URL_AGREE_IGNORE_REQUEST, serves both outcomes its name lists. Nothing in
        // this method tells them apart, so the choice travels in params.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_AGREE_IGNORE_REQUEST).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    public IRequest<BaseResult> modifyRobotInfo(Context context,RequestParams params){
        // The robot fields to change come from params; the reply is parsed as a plain BaseResult.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_MODIFY_ROBOTINFO).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    public IRequest<BaseResult> modifyUserBirth(Context context,RequestParams params){
        // Same shape as modifyRobotInfo, aimed at the user-birth URL constant.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_MODIFY_USERBIRTH).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    public IRequest<BaseResult> addKnownPerson(Context context,RequestParams params){
        // Adds one entry to the list that getKnownPeople returns; the reply is parsed as a plain
        // BaseResult.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_ADD_KNOWN_PERSON).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    public IRequest<BaseResult> delKnownPerson(Context context,RequestParams params){
        // Counterpart of addKnownPerson: the same POST shape, with URL_DEL_KNOWN_PERSON.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_DEL_KNOWN_PERSON).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    public IRequest<BaseResult> delRobotPhoto(Context context,RequestParams params){
        // Removes an entry from the list that getRobotPhotos returns; which photo is removed is
        // carried in params.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_DEL_ROBOT_PHOTO).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    public IRequest<BaseResult> advice(Context context,RequestParams params){
        // Sends feedback fields from params to URL_ADD_ADVICE; only a BaseResult comes back.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_ADD_ADVICE).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    public IRequest<BaseResult> reminderHandle(Context context,RequestParams params){
        // Same POST and BaseResult shape as the other calls, aimed at UrlSet.URL_REMINDER_HANDLE.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_REMINDER_HANDLE).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }

    /**
     * 解绑机器人
     */
    public IRequest<BaseResult> unbindRobot(Context context,RequestParams params){
        // Counterpart of bindRobot, but the reply is parsed as BaseResult, not RobotResult, so no
        // robot model comes back.
        IRequest<BaseResult> iRequest = new IRequest.Builder<BaseResult>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP).setUrlString(UrlSet.URL_UNBIND_ROBOT).setModelType(new TypeToken<BaseResult>() {
                }.getType()).setCookieStore(true).setContext(context)
                .setParamsMap(params).create();
        return iRequest;
    }
}
