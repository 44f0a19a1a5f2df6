package com.cyrotec.god.app.im.model;

/**
 * type chooses which readings come back, and 0 asks for all of them.
 */
public class GetStateMessage extends BaseMessage{
    public String msgHeader = "getState";
    public int type;//0- all, 1- temp, 2-hum, 3-power
}
