/*
 * Serializable bean for a photo the robot took: id, image url and shooting time.
 */
package com.cyrotec.god.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 天兵拍的照片
 */
public class RobotPhoto implements Serializable {
    private String id;                  //主键ID

    private String url;                 //图片地址

    private Date createDate;            //拍摄时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * createDate has a getter but no setter, so this class offers no way to assign it.
     */
    public Date getCreateDate() {
        return createDate;
    }
}
