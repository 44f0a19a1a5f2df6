/*
 * Mutable data holder for one robot's record: identity, owner and owner profile, stock batch and
 * warehouse data, status flags, component version numbers and stock-in and stock-out times. Every
 * field is private and reached through a plain getter and setter pair. Only setNickname and
 * setOnlyId change the value on the way in, by trimming surrounding whitespace. The primitive
 * fields (confirm and the four float versions) read as 0 when never set, while every object field,
 * including the boxed userAge, reads as null.
 */
package com.cyrotec.god.model;

import java.util.Date;

public class Robot {
    private String id;                  //主键ID

    private String nickname;            //昵称

    private String headImg;             //头像

    private String userId;              //用户ID

    private String appId;               //推送平台

    /**
     * Holds a whole AppUser object rather than an ID; getAdmin returns the same reference that was
     * set, so changes made through it show up here.
     */
    private AppUser admin;        //用户信息

    private Date userBirthday;          //用户生日

    /**
     * Boxed so an unknown age can stay null; callers unboxing getUserAge into an int must check
     * for null first.
     */
    private Integer userAge;            //用户年龄

    private String userSex;             //用户性别

    private String userCharacter;       //用户性格

    private String inBatchNo;           //入库批次号

    private String outBatchNo;          //出库批次号

    private String whid;                //仓库标识

    /**
     * Plain int, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int confirm;            //确认

    private String onlyId;              //机器人唯一标识

    private String condition;           //机器人状态

    private String ishold;              //是否站台

    private String rstatus;             //是否正常

    /**
     * Paired with hisOutBatchNo; both are stored and returned unchanged, and this class keeps no
     * link between them and inBatchNo or outBatchNo.
     */
    private String hisInBatchNo;

    private String hisOutBatchNo;

    private String knowleageVersion;    //知识库版本

    /**
     * Versions here are floats, so an unset version reads as 0.0 and values such as 1.10 and 1.1
     * are the same number; knowleageVersion and grammarVersion are kept as strings instead.
     */
    private float mainApk;              //主apk版本

    private float scmProgram;           //主板程序版本

    private float sonApk;               //子apk版本

    private String grammarVersion;      //语法库版本

    private float upgraderApk;          //升级器apk版本

    private Date inStockTime;           //入库时间

    private Date outStockTime;          //出库时间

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

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public Integer getUserAge() {
        return userAge;
    }

    public void setUserAge(Integer userAge) {
        this.userAge = userAge;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserCharacter() {
        return userCharacter;
    }

    public void setUserCharacter(String userCharacter) {
        this.userCharacter = userCharacter;
    }

    public Date getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(Date userBirthday) {
        this.userBirthday = userBirthday;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public AppUser getAdmin() {
        return admin;
    }

    public void setAdmin(AppUser admin) {
        this.admin = admin;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        // Trims leading and trailing whitespace, so " r1 " is stored as "r1"; null is kept as null
        // instead of failing on trim().
        this.nickname = nickname == null ? null : nickname.trim();
    }

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        // Same trimming as setNickname, so later comparisons see the trimmed form; an input of
        // only spaces becomes the empty string, not null.
        this.onlyId = onlyId == null ? null : onlyId.trim();
    }

    public String getInBatchNo() {
        return inBatchNo;
    }

    public void setInBatchNo(String inBatchNo) {
        this.inBatchNo = inBatchNo;
    }

    public String getOutBatchNo() {
        return outBatchNo;
    }

    public void setOutBatchNo(String outBatchNo) {
        // Stored exactly as given, with no trimming, unlike onlyId and nickname.
        this.outBatchNo = outBatchNo;
    }

    public String getWhid() {
        return whid;
    }

    public void setWhid(String whid) {
        this.whid = whid;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public String getIshold() {
        return ishold;
    }

    public void setIshold(String ishold) {
        this.ishold = ishold;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getRstatus() {
        return rstatus;
    }

    public void setRstatus(String rstatus) {
        this.rstatus = rstatus;
    }

    public String getHisInBatchNo() {
        return hisInBatchNo;
    }

    public void setHisInBatchNo(String hisInBatchNo) {
        this.hisInBatchNo = hisInBatchNo;
    }

    public String getHisOutBatchNo() {
        return hisOutBatchNo;
    }

    public void setHisOutBatchNo(String hisOutBatchNo) {
        this.hisOutBatchNo = hisOutBatchNo;
    }

    public String getKnowleageVersion() {
        return knowleageVersion;
    }

    public void setKnowleageVersion(String knowleageVersion) {
        this.knowleageVersion = knowleageVersion;
    }

    public float getMainApk() {
        return mainApk;
    }

    public void setMainApk(float mainApk) {
        this.mainApk = mainApk;
    }

    public float getScmProgram() {
        return scmProgram;
    }

    public void setScmProgram(float scmProgram) {
        this.scmProgram = scmProgram;
    }

    public float getSonApk() {
        return sonApk;
    }

    public void setSonApk(float sonApk) {
        this.sonApk = sonApk;
    }

    public String getGrammarVersion() {
        return grammarVersion;
    }

    public void setGrammarVersion(String grammarVersion) {
        this.grammarVersion = grammarVersion;
    }

    public float getUpgraderApk() {
        return upgraderApk;
    }

    public void setUpgraderApk(float upgraderApk) {
        this.upgraderApk = upgraderApk;
    }

    public Date getInStockTime() {
        return inStockTime;
    }

    public void setInStockTime(Date inStockTime) {
        this.inStockTime = inStockTime;
    }

    public Date getOutStockTime() {
        return outStockTime;
    }

    public void setOutStockTime(Date outStockTime) {
        this.outStockTime = outStockTime;
    }
}
