/*
 * Two fixed strategies; their declaration order sets each constant's ordinal value.
 */
package com.torrerio.server.config;

/**
 * 账号在其它地方登录时的处理模式
 *
 */
public enum LoggedInAnotherPlaceProcessingStrategy {
    LatestLoggedInFirst,//后登录者优先
    Notifying//通知登录
}
