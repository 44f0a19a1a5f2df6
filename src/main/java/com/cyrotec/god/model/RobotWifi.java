/*
 * Bean holding a robot id and a Wi-Fi name and password, with setters but no getters.
 */
package com.cyrotec.god.model;

/**
 * 天兵的Wi-Fi
 */
public class RobotWifi {
    private String robot_id;            //天兵ID

    private String w_name;              //Wi-Fi名

    private String w_pwd;               //Wi-Fi密码

    public void setRobot_id(String robot_id) {
        this.robot_id = robot_id;
    }

    public void setW_name(String w_name) {
        this.w_name = w_name;
    }

    public void setW_pwd(String w_pwd) {
        this.w_pwd = w_pwd;
    }
}
