/*
 * Adds a FamilyMember list to the BaseResult fields; list is null, not empty, until setList stores
 * one.
 */
package com.cyrotec.god.model.httpResult;

import com.cyrotec.god.model.FamilyMember;

import java.util.List;

/**
 * 描述：家庭成员列表result类
 */
public class FamilyMemberListResult extends BaseResult {

    private List<FamilyMember> list;

    public List<FamilyMember> getList() {
        return list;
    }

    public void setList(List<FamilyMember> list) {
        this.list = list;
    }
}
