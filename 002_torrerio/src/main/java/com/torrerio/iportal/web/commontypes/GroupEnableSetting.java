/*
 * Group ids and a Boolean flag, which may be null unlike a primitive.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 批量启用/禁用群组的设置。
 */
public class GroupEnableSetting {
    public Integer[] groupIds;
    public Boolean isEnabled;
}
