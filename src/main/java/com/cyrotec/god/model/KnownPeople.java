/*
 * Bean for a person the robot knows. It carries a name or form of address in relationship, an
 * avatar url, the uploaded file name, the robot id and the id of the user who added them.
 */
package com.cyrotec.god.model;

/**
 * 天兵认识的人
 */
public class KnownPeople {
    private String id;                  //主键ID

    private String relationship;        //姓名(称呼)

    private String url;                 //头像地址

    /**
     * fileName and robotId have setters but no getters, so through this class they can only be
     * written, never read back.
     */
    private String fileName;            //上传的文件名

    private String robotId;             //天兵ID

    private String userId;              //添加人ID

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
