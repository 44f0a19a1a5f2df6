/*
 * Gives callers one static entry point per server operation. Each method asks the RequestMaker
 * singleton to build an IRequest from the Context and the caller's input, then hands that request
 * and the caller's listener to the HttpRequestManager singleton's start method. Nothing here keeps
 * state or returns a value, so a caller only sees results through its listener. clearRequest goes
 * back to the same manager to cancel work for a Context. Apart from fetchAppUpdateData,
 * fetchLogout and clearRequest, every method passes a caller-built RequestParams through
 * untouched, so the caller must fill in the fields each endpoint expects.
 */
package com.cyrotec.god.app.network;

import android.content.Context;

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
import com.loopj.android.http.RequestParams;

/**
 * @DESC: 存放所有的接口
 */
public class ServerApi {
    /**
     * Unlike every other request method here, this one takes OnNetworkCompleteListener2, so a
     * caller must implement that interface, not OnNetworkCompleteListener, to receive the
     * BaseResult.
     */
    public static void getLoginValidateCode(Context context, RequestParams params, OnNetworkCompleteListener2<BaseResult> listener) {
        // The params object goes to the builder as is: this class adds, checks and copies nothing,
        // so an empty or null RequestParams reaches RequestMaker unchanged.
        IRequest<BaseResult> request = RequestMaker.getInstance().getLoginValidateCode(context, params);
        // Building always comes before starting, so the manager never sees a request without its
        // listener; every method below repeats this two-step pattern.
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * Cancels through the same HttpRequestManager singleton that all start calls here use, passing
     * the Context and false; which requests stop, and what false selects, is decided inside that
     * manager.
     */
    public static void clearRequest(Context context) {
        HttpRequestManager.getInstance().cancel(context, false);
    }

    /**
     * The listener here is typed for IMUserResult rather than the plain BaseResult used by most
     * account calls, so the caller gets the IM user fields directly.
     */
    public static void getIMUserInfo(Context context, RequestParams params, OnNetworkCompleteListener<IMUserResult> listener) {
        IRequest<BaseResult> request = RequestMaker.getInstance().getIMUserInfo(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * Password recovery reports only a BaseResult, so a caller learns success or failure but gets
     * no payload back.
     */
    public static void findbackPwd(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        IRequest<BaseResult> request = RequestMaker.getInstance().findbackPwd(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * Changing the password also reports a plain BaseResult; whatever old and new values the
     * server needs must already be in params.
     */
    public static void modifyUserPwd(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        IRequest<BaseResult> request = RequestMaker.getInstance().modifyUserPwd(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 用户退出登录
     *
     * @param context
     * @param listener
     */
    public static void fetchLogout(Context context, OnNetworkCompleteListener<BaseResult> listener) {
        // The logout request is built from the Context alone; no RequestParams exist for this
        // call.
        IRequest<BaseResult> httpRequest = RequestMaker.getInstance().userLogOut(context);
        HttpRequestManager.getInstance().start(httpRequest, listener);
    }

    public static void login(Context context, RequestParams requestParams, OnNetworkCompleteListener<BaseResult> listener) {
        // Login credentials travel only inside requestParams, and the outcome comes back as a
        // plain BaseResult.
        IRequest<BaseResult> httpRequest = RequestMaker.getInstance().login(context, requestParams);
        HttpRequestManager.getInstance().start(httpRequest, listener);
    }

    public static void reg(Context context, RequestParams requestParams, OnNetworkCompleteListener<RegResult> listener) {
        // Registration hands its listener a RegResult, unlike login's BaseResult.
        IRequest<BaseResult> httpRequest = RequestMaker.getInstance().reg(context, requestParams);
        HttpRequestManager.getInstance().start(httpRequest, listener);
    }

    public static void perfectBasic(Context context, RequestParams requestParams, OnNetworkCompleteListener<BaseResult> listener) {
        // Fills in basic profile data after registration, passing requestParams straight to the
        // perfectBasic builder.
        IRequest<BaseResult> httpRequest = RequestMaker.getInstance().perfectBasic(context, requestParams);
        HttpRequestManager.getInstance().start(httpRequest, listener);
    }

    public static void getPhoneCode(Context context, RequestParams requestParams, OnNetworkCompleteListener<BaseResult> listener) {
        // Requests a phone verification code; the phone number must already be in requestParams.
        IRequest<BaseResult> httpRequest = RequestMaker.getInstance().getPhoneCode(context, requestParams);
        HttpRequestManager.getInstance().start(httpRequest, listener);
    }

    public static void fetchAppUpdateData(Context context, String version, String osversion, String channel, OnNetworkCompleteListener<UpdateInfoResult> listener) {
        // Version, OS version and channel go to getAppUpdateRequest as three separate strings
        // instead of a RequestParams, and the listener receives an UpdateInfoResult.
        IRequest<UpdateInfoResult> httpRequest = RequestMaker.getInstance().getAppUpdateRequest(context, version, osversion, channel);
        HttpRequestManager.getInstance().start(httpRequest, listener);
    }

    /**
     * 绑定天兵
     * @param context
     * @param params
     * @param listener
     */
    public static void bindRobot(Context context, RequestParams params, OnNetworkCompleteListener<RobotResult> listener) {
        // Binding reports a RobotResult, so the caller gets the bound robot's data back along with
        // the status.
        IRequest<RobotResult> request = RequestMaker.getInstance().bindRobot(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 获取我的天兵list
     * @param context
     * @param params
     * @param listener
     */
    public static void getMyRobots(Context context, RequestParams params, OnNetworkCompleteListener<RobotListResult> listener) {
        // The public name differs from the builder it calls, getRobotList; the listener receives a
        // RobotListResult.
        IRequest<RobotListResult> request = RequestMaker.getInstance().getRobotList(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 获取天兵当前wifi
     * @param context
     * @param params
     * @param listener
     */
    public static void getRobotWifis(Context context, RequestParams params, OnNetworkCompleteListener<WifiListResult> listener) {
        // The robot's saved networks come back as a WifiListResult.
        IRequest<WifiListResult> request = RequestMaker.getInstance().getRobotWifis(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 增加wifi
     * @param context
     * @param params
     * @param listener
     */
    public static void addRobotWifi(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // Adding a network reports a plain BaseResult, so a caller that needs the new list must
        // call getRobotWifis again.
        IRequest<BaseResult> request = RequestMaker.getInstance().addRobotWifi(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 删除wifi
     * @param context
     * @param params
     * @param listener
     */
    public static void deleteRobotWifi(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // Deleting a network also returns only a BaseResult; the entry to remove is named in
        // params.
        IRequest<BaseResult> request = RequestMaker.getInstance().deleteRobotWifi(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 获取天兵照片列表
     * @param context
     * @param params
     * @param listener
     */
    public static void getRobotPhotos(Context context, RequestParams params, OnNetworkCompleteListener<RobotPhotoListResult> listener) {
        // Photo listings arrive as a RobotPhotoListResult.
        IRequest<RobotPhotoListResult> request = RequestMaker.getInstance().getRobotPhotos(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 获取天兵认识的人
     * @param context
     * @param params
     * @param listener
     */
    public static void getKnownPeople(Context context, RequestParams params, OnNetworkCompleteListener<KnownPeopleListResult> listener) {
        // Known people arrive as a KnownPeopleListResult.
        IRequest<KnownPeopleListResult> request = RequestMaker.getInstance().getKnownPeople(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 获取天兵的家人
     * @param context
     * @param params
     * @param listener
     */
    public static void getFamily(Context context, RequestParams params, OnNetworkCompleteListener<FamilyMemberListResult> listener) {
        // Family members arrive as a FamilyMemberListResult.
        IRequest<FamilyMemberListResult> request = RequestMaker.getInstance().getFamily(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 修改天兵家庭管理员
     * @param context
     * @param params
     * @param listener
     */
    public static void transAdmin(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // Reports a plain BaseResult, so the family list is not returned; getFamily gives the
        // updated state.
        IRequest<BaseResult> request = RequestMaker.getInstance().transAdmin(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 删除天兵家庭成员
     * @param context
     * @param params
     * @param listener
     */
    public static void delRelationship(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        IRequest<BaseResult> request = RequestMaker.getInstance().delRelationship(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 获取添加天兵请求列表
     * @param context
     * @param params
     * @param listener
     */
    public static void getRequestCtrls(Context context, RequestParams params, OnNetworkCompleteListener<RequestCtrlListResult> listener) {
        // Pending join requests arrive as a RequestCtrlListResult.
        IRequest<RequestCtrlListResult> request = RequestMaker.getInstance().getRequestCtrls(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 同意或忽略添加申请
     * @param context
     * @param params
     * @param listener
     */
    public static void confirmRequest(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // Whether the request is accepted or ignored is decided by what params carry; both cases
        // share this one call.
        IRequest<BaseResult> request = RequestMaker.getInstance().confirmRequest(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 修改天兵信息
     * @param context
     * @param params
     * @param listener
     */
    public static void modifyRobotInfo(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // Robot profile edits report only a BaseResult.
        IRequest<BaseResult> request = RequestMaker.getInstance().modifyRobotInfo(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 修改用户生日
     * @param context
     * @param params
     * @param listener
     */
    public static void modifyUserBirth(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // The birthday change is a user-account call, even though it sits among the robot calls.
        IRequest<BaseResult> request = RequestMaker.getInstance().modifyUserBirth(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 添加天兵认识的人
     * @param context
     * @param params
     * @param listener
     */
    public static void addKnownPerson(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // Adding a known person gives no list back; call getKnownPeople again to refresh it.
        IRequest<BaseResult> request = RequestMaker.getInstance().addKnownPerson(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 删除天兵认识的人
     * @param context
     * @param params
     * @param listener
     */
    public static void delKnownPerson(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        IRequest<BaseResult> request = RequestMaker.getInstance().delKnownPerson(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 删除天兵相册
     * @param context
     * @param params
     * @param listener
     */
    public static void delRobotPhoto(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // Photo deletion reports a BaseResult; the photo to remove is named in params.
        IRequest<BaseResult> request = RequestMaker.getInstance().delRobotPhoto(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }

    /**
     * 反馈接口
     * @param context
     * @param params
     * @param listener
     */
    public static void uploadAdvice(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // The public name uploadAdvice maps to the builder method advice.
        IRequest<BaseResult> request = RequestMaker.getInstance().advice(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }
    /**
     * 消息处理接口
     * @param context
     * @param params
     * @param listener
     */
    public static void reminderHandle(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // Acts on a reminder message as described by params and reports a BaseResult.
        IRequest<BaseResult> request = RequestMaker.getInstance().reminderHandle(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }
    /**
     * 解绑天兵
     * @param context
     * @param params
     * @param listener
     */
    public static void unbindRobot(Context context, RequestParams params, OnNetworkCompleteListener<BaseResult> listener) {
        // Unbinding mirrors bindRobot but returns a plain BaseResult instead of a RobotResult.
        IRequest<BaseResult> request = RequestMaker.getInstance().unbindRobot(context, params);
        HttpRequestManager.getInstance().start(request, listener);
    }
}
