/*
 * One reading in a state reply, with a type code, a text description and a numeric value;
 * GetStateHandler also sends types 4 and 5.
 */
package com.cyrotec.god.app.im.model;

public class RobotState {
    /**
     * type 1-温度，2-湿度，3-电量
     */
    public int type;
    public String desc;
    public float value;
}
