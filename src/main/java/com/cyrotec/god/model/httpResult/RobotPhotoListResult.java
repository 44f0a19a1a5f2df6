/*
 * Wraps a list of RobotPhoto entries on top of BaseResult; list starts null and getList returns
 * the same reference that was set.
 */
package com.cyrotec.god.model.httpResult;

import com.cyrotec.god.model.RobotPhoto;

import java.util.List;

public class RobotPhotoListResult extends BaseResult {

    private List<RobotPhoto> list;

    public List<RobotPhoto> getList() {
        return list;
    }

    public void setList(List<RobotPhoto> list) {
        this.list = list;
    }
}
