/*
 * The two join modes JoinItem.joinType can take: inner and left.
 */
package com.torrerio.services.components.commontypes;

/**
 * 连接类型
 */
public enum JoinType {
    INNERJOIN,
    LEFTJOIN;
}
