/*
 * Adds a RequestCtrl list to the BaseResult fields; the list is held by reference and stays null
 * until setList stores one.
 */
package com.cyrotec.god.model.httpResult;

import com.cyrotec.god.model.RequestCtrl;

import java.util.List;

/**
 * 描述：动作请求列表result类
 */

public class RequestCtrlListResult extends BaseResult {

    private List<RequestCtrl> list;

    public List<RequestCtrl> getList() {
        return list;
    }

    public void setList(List<RequestCtrl> list) {
        this.list = list;
    }
}
