/*
 * Plain user bean with getters and setters. It holds server fields (id, username, birthday, bound
 * robots, IM account and token) and two client-only fields, alive and currentRobot, which the app
 * sets locally.
 */
package com.cyrotec.god.model;

import java.util.Date;
import java.util.List;

public class AppUser {
    private String id;                  //主键ID

    private String username;            //用户名(手机号)

    private Date birthday;              //生日

    /**
     * May be null as well as empty; UserUtil.hasRobots treats both as no robots.
     */
    private List<Robot> robots;         //绑定的天兵

    private String appId;               //云信账号

    private String imPwd;               //云信token

    /**
     * Defaults to false, so a fresh AppUser, such as the one UserUtil holds before login, counts
     * as not alive.
     */
    private boolean alive;              //登录是否有效(客户端)

    /**
     * A separate reference; nothing in this class ties it to an entry of robots.
     */
    private Robot currentRobot;         //当前选择的天兵(客户端)

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public List<Robot> getRobots() {
        return robots;
    }

    public void setRobots(List<Robot> robots) {
        this.robots = robots;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getImPwd() {
        return imPwd;
    }

    public void setImPwd(String imPwd) {
        this.imPwd = imPwd;
    }

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public Robot getCurrentRobot() {
        return currentRobot;
    }

    public void setCurrentRobot(Robot currentRobot) {
        this.currentRobot = currentRobot;
    }
}
