/*
 * Holds the signed-in user and the IM login flag in two static volatile fields visible to every
 * thread. The user starts as an empty AppUser, and setCurrentUser swaps null for a fresh one, so
 * getCurrentUser and hasRobots never meet null here.
 */
package com.cyrotec.god.app.tools;

import com.cyrotec.god.model.AppUser;
import com.cyrotec.god.model.Robot;

import java.util.List;

/**
 * 当前用户：登录前是一个空的AppUser，从不为null
 */
public class UserUtil {

    private static volatile AppUser sCurrentUser = new AppUser();
    private static volatile boolean sImOn;

    public static AppUser getCurrentUser() {
        return sCurrentUser;
    }

    public static void setCurrentUser(AppUser user) {
        sCurrentUser = user != null ? user : new AppUser();
    }

    /**
     * 当前用户是否绑定了天兵
     */
    public static boolean hasRobots() {
        List<Robot> robots = sCurrentUser.getRobots();
        return robots != null && !robots.isEmpty();
    }

    /**
     * 云信是否已登录
     */
    public static boolean isImOn() {
        return sImOn;
    }

    public static void setImOn(boolean imOn) {
        sImOn = imOn;
    }
}
