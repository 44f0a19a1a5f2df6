/*
 * Bean for one user's place in a robot's family. It carries the relation id, the user id and name,
 * how they relate to the robot, and an admin flag.
 */
package com.cyrotec.god.model;

/**
 * 天兵的家庭成员(用户与天兵的关系)
 */
public class FamilyMember {
    private String id;                  //关系ID

    private String userId;              //用户ID

    private String username;            //用户名

    private String relationship;        //与天兵的关系

    /**
     * Kept as an int, not a boolean. The field comment gives 1 for admin, and a new instance
     * starts at 0. The class itself never checks the value.
     */
    private int isAdmin;                //1为管理员

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }
}
