/*
 * Adds a single Robot payload to BaseResult, null until setResult is called.
 */
package com.cyrotec.god.model.httpResult;

import com.cyrotec.god.model.Robot;

public class RobotResult extends BaseResult {
    private Robot result;

    public Robot getResult() {
        return result;
    }

    public void setResult(Robot result) {
        this.result = result;
    }
}
