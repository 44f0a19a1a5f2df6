/*
 * Carries update details (version, forcibly flag, info text, download url and md5) as a public
 * UpdateInfoItem. toString prints "null" when result is absent, otherwise Object's default text,
 * since UpdateInfoItem defines no toString.
 */
package com.cyrotec.god.model.httpResult;

public class UpdateInfoResult extends BaseResult {

    public UpdateInfoItem result;

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "entity=" + (result != null ? result.toString() : "null") +
                '}';
    }

    public static class UpdateInfoItem {
        public int forcibly;
        public String info;
        public String md5;
        public String url;
        public int version;
    }
}
