/*
 * Extends BaseResult with one public int result, which reads as 0 if never assigned.
 */
package com.cyrotec.god.model.httpResult;

/**
 * 描述：注册的返回类
 */
public class RegResult extends BaseResult {

    public int result;
}
