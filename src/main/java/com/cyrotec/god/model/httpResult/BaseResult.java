/*
 * Base of the HTTP result types. msg and errorCode are public fields, and toString prints the
 * subclass name, e.g. RobotListResult{errorCode=0, msg=null}.
 */
package com.cyrotec.god.model.httpResult;

/**
 * 描述：所有接口返回的基类，errorCode 1000或0表示成功
 */
public class BaseResult {

    public String msg;

    public int errorCode;

    public String getMsg() {
        return msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errorCode=" + errorCode + ", msg=" + msg + "}";
    }
}
