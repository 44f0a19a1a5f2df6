/*
 * Adds a RobotWifi list to the BaseResult fields; getList hands back the stored reference, which
 * is null until setList is called.
 */
package com.cyrotec.god.model.httpResult;

import com.cyrotec.god.model.RobotWifi;

import java.util.List;

/**
 * 描述：Wi-Fi列表的result类
 */
public class WifiListResult extends BaseResult {


    private List<RobotWifi> list;

    public List<RobotWifi> getList() {
        return list;
    }

    public void setList(List<RobotWifi> list) {
        this.list = list;
    }
}
