/*
 * Global click throttle that shares one last-accepted timestamp across all callers.
 */
package com.cyrotec.god.app.tools;

/**
 * 通用工具
 */
public class CommonUtil {

    private static long lastClickTime;

    /**
     * 不是快速重复点击(400毫秒内)时返回true
     */
    public static synchronized boolean isNotFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // For example, clicks at 1000 ms and 1300 ms: the second is rejected and the time stays
        // 1000, so a click at 1450 ms (450 ms later) is accepted. A zero or negative gap is
        // accepted.
        if (0 < timeD && timeD < 400) {
            return false;
        }
        lastClickTime = time;
        return true;
    }
}
