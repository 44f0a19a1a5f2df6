/*
 * Adds one AppUser payload to the BaseResult fields; result is package-private, so outside code
 * reads it through getResult.
 */
package com.cyrotec.god.model.httpResult;

import com.cyrotec.god.model.AppUser;

/**
 * 描述：个人信息接口result类
 */

public class AppUserResult extends BaseResult {

    AppUser result;

    public AppUser getResult() {
        return result;
    }

    public void setResult(AppUser result) {
        this.result = result;
    }

}
