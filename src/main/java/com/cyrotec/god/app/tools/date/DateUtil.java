/*
 * Parses text into a Date with a DateStyle pattern, giving null for null arguments or text that
 * does not parse.
 */
package com.cyrotec.god.app.tools.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 按格式解析日期，解析不了时为null
     */
    public static Date StringToDate(String date, DateStyle style) {
        if (date == null || style == null) {
            return null;
        }
        try {
            // A fresh formatter on each call keeps it unshared, since SimpleDateFormat is not
            // thread-safe. parse(String) reads from the start and ignores text after a matching
            // prefix.
            return new SimpleDateFormat(style.getValue(), Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
