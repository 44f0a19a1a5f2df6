/*
 * Adds the user's robot list to the inherited errorCode and msg; the list stays null until set.
 */
package com.cyrotec.god.model.httpResult;

import com.cyrotec.god.model.Robot;

import java.util.List;

/**
 * 描述：我的天兵列表result类
 */
public class RobotListResult extends BaseResult {

    private List<Robot> list;

    public List<Robot> getList() {
        return list;
    }

    public void setList(List<Robot> list) {
        this.list = list;
    }
}
