/*
 * Notice categories with their integer codes; value() and valueOf(int) convert between the two.
 */
package com.cyrotec.god.app.im;

public enum NoticeTypeEnum {
    CTRL_REQ(1),//收到控制请求
    PHOTO_ADD(2),//图片分享
    KNOWN_PEOPLE_ADD(3),//认识人添加（收到此类型 需要触发更新联系人 执行联系人更新操作）
    KNOWN_PEOPLE_DEL(4),//认识人删除（认识人被删  需要触发更新联系人 执行联系人更新操作）
    CTRL_REQ_AGREE(5),//控制请求同意
    RELATIONSHIP_DEL(6);//解除关系
    private int value;
    private NoticeTypeEnum(int value){
        this.value = value;
    }
    /**
     * Overloads the built-in valueOf(String). Codes outside 1 to 6, such as 0 or 7, return null
     * instead of throwing, so callers must check.
     */
    public static NoticeTypeEnum valueOf(int value){
        switch (value){
            case 1:
                return CTRL_REQ;
            case 2:
                return PHOTO_ADD;
            case 3:
                return KNOWN_PEOPLE_ADD;
            case 4:
                return KNOWN_PEOPLE_DEL;
            case 5:
                return CTRL_REQ_AGREE;
            case 6:
                return RELATIONSHIP_DEL;
            default:
                return null;
        }
    }
    public int value(){
        return value;
    }
}
