/*
 * Holds the server base address and every endpoint address as string constants. BASE_URL is fixed
 * once, from a system property or a built-in default, and each other address is BASE_URL followed
 * by a path, so changing the base moves every endpoint together.
 */
package com.cyrotec.god.app.network;

/**
 * Fields of an interface are implicitly public static final, so any class can read these addresses
 * directly without implementing the interface.
 */
public interface UrlSet {

    /**
     * The three candidate bases; the default expression below picks one of them.
     */
    public static final String DEV_BASE_URL = "http://192.168.50.7:8080/";
    public static final String PRO_BASE_URL = "https://app.robotservice.example/";
    public static final String TEST_BASE_URL = "https://test-app.robotservice.example/";

    /**
     * A set god.base_url property wins; otherwise "release".equals("release") is true, so the |
     * gives true and the inner test picks PRO_BASE_URL. The value is read once, when the interface
     * is initialized, so setting the property afterwards changes nothing.
     */
    public static final String BASE_URL = System.getProperty("god.base_url", ("release".equals("release") | "release".equals("test")) ? ("release".equals("release") ? (PRO_BASE_URL) : (TEST_BASE_URL)) : (DEV_BASE_URL));

    public static final String LOGOUT = BASE_URL + "user/logout";
    public static final String URL_USER_LOGIN = BASE_URL + "user/login";
    public static final String URL_USER_REG = BASE_URL + "user/reg";
    public static final String URL_GET_PHONT_CODE = BASE_URL + "user/getCode";
    public static final String URL_REG_PERFECT_BASIC = BASE_URL + "/reg/perfect/basic";
    public static final String WITH_DRAW = BASE_URL + "pay/withdraw";
    public static final String URL_VERIFY_NICKNAME = BASE_URL + "reg/validate/nickname";
    public static final String URL_GET_IMINFO = BASE_URL + "user/getIMInfo";
    //登录图形验证码
    public static final String LOGIN_VALIDATE_CODE = BASE_URL + "user/getImgCheckCode";
    //地理位置上传
    public static final String UPDATE_GPS = BASE_URL + "/";

    /**
     * 获取app更新信息的url
     */
    public static final String URL_APP_UPDATE = BASE_URL + "/checkVersion";
    //修改用户密码
    public static final String MODIFY_USER_PWD = BASE_URL + "user/modifyPwd";
    //找回密码
    public static final String FINDBACK_PWD = BASE_URL + "user/forgetPwd";
    /********************天兵相关接口********************/
    //绑定天兵
    public static final String URL_BIND_ROBOT = BASE_URL + "bindRobot";
    //获取我的天兵结果集
    public static final String URL_LIST_ROBOT = BASE_URL + "listRobots";
    //获取天兵当前wifi
    public static final String URL_LIST_ROBOT_WIFIS = BASE_URL + "getWifis";
    //添加天兵wifi
    public static final String URL_LIST_ADD_ROBOT_WIFI = BASE_URL + "addWifi";
    //删除天兵wifi
    public static final String URL_LIST_DEL_ROBOT_WIFI = BASE_URL + "delWifi";
    //获取天兵照片
    public static final String URL_GET_PHOTOS = BASE_URL + "getRobotPhotos";
    //获取天兵认识的人
    public static final String URL_GET_KNOWN_PEOPLE = BASE_URL + "getKnownPeople";
    //access 获取天兵的家人
    public static final String URL_GET_FAMILY = BASE_URL + "robotsfamily";
    //trans admin 修改天兵家庭管理员
    public static final String URL_TRANS_ADMIN = BASE_URL + "transAdmin";
    //delRelationship 删除天兵成员
    public static final String URL_DEL_RELATIONSHIP = BASE_URL + "delRelationship";
    //requestCtrls 获取添加天兵请求列表
    public static final String URL_GET_REQUEST_CTRLS = BASE_URL + "requestCtrls";
    //同意或者忽略添加请求
    public static final String URL_AGREE_IGNORE_REQUEST = BASE_URL + "agreeOrIgnoreRequest";
    //编辑天兵信息
    public static final String URL_MODIFY_ROBOTINFO = BASE_URL + "editInfo";
    //修改用户生日
    public static final String URL_MODIFY_USERBIRTH = BASE_URL + "user/modifyUserBirth";
    //添加天兵认识的人
    public static final String URL_ADD_KNOWN_PERSON = BASE_URL + "addKnownPerson";
    //删除天兵认识的人
    public static final String URL_DEL_KNOWN_PERSON = BASE_URL + "delKnownPerson";
    //删除天兵照片
    public static final String URL_DEL_ROBOT_PHOTO = BASE_URL + "deleteRobotPhoto";
    //意见反馈
    public static final String URL_ADD_ADVICE = BASE_URL + "addAdvice";
    //消息处理
    public static final String URL_REMINDER_HANDLE = BASE_URL + "reminderHandle";
    //解绑天兵
    public static final String URL_UNBIND_ROBOT = BASE_URL + "unbindRobot";

}
