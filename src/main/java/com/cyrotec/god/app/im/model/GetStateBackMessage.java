/*
 * Reply to a state request. The constructor tags it GET_STATE_BACK so createMessage labels the
 * attachment correctly, and the list of readings starts empty.
 */
package com.cyrotec.god.app.im.model;

import java.util.ArrayList;
import java.util.List;

public class GetStateBackMessage extends BaseMessage{
    public String msgHeader = "getState";
    public List<RobotState> robotStates = new ArrayList<RobotState>();

    public GetStateBackMessage(){
        super();
        attachType = AttachmentType.GET_STATE_BACK;
    }
}
