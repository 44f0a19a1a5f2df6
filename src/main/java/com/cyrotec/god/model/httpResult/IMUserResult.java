/*
 * Carries an IM account ID and password as public result fields.
 */
package com.cyrotec.god.model.httpResult;

public class IMUserResult extends BaseResult {

    public IMUserInfo result;

    public static class IMUserInfo {
        public String imId;
        public String imPwd;
    }
}
