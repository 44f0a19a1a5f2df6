/*
 * Bean for a request to add a robot. It names the robot by its unique id, along with the
 * requester, the stated relationship and a state code.
 */
package com.cyrotec.god.model;

/**
 * 添加天兵的请求
 */
public class RequestCtrl {
    private String id;                  //关系ID

    private String relationship;        //与天兵的关系

    private String onlyId;              //天兵唯一标识

    private String username;            //请求人

    /**
     * Plain int code; per the field comment 0 is pending, 1 accepted and 2 ignored, and a new
     * instance starts at 0.
     */
    private int state;                  //0待处理 1已接受 2已忽略

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
