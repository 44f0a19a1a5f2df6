/*
 * Adds a KnownPeople list to the BaseResult fields; getList returns null, not an empty list, until
 * setList is called.
 */
package com.cyrotec.god.model.httpResult;

import com.cyrotec.god.model.KnownPeople;

import java.util.List;

/**
 * 描述：已知人列表result类
 */

public class KnownPeopleListResult extends BaseResult {

    private List<KnownPeople> list;

    public List<KnownPeople> getList() {
        return list;
    }

    public void setList(List<KnownPeople> list) {
        this.list = list;
    }
}
