/*
 * Date patterns handed to SimpleDateFormat, each kept as its pattern string.
 */
package com.cyrotec.god.app.tools.date;

/**
 * 日期格式
 */
public enum DateStyle {

    YYYY_MM_DD_CN("yyyy年MM月dd日");

    private final String value;

    DateStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
