/*
 * Phone-number format check.
 */
package com.cyrotec.god.app.tools;

/**
 * 输入校验
 */
public class InputValidUtils {

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean phone(String phone) {
        // matches must cover the whole string, so "12345678901" passes while a leading "+" or
        // country code fails. Null returns false.
        return phone != null && phone.matches("1\\d{10}");
    }
}
