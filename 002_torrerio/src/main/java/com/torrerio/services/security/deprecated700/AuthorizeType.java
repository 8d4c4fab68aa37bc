/*
 * Access levels for an AuthorizeSetting, which defaults to PUBLIC.
 */
package com.torrerio.services.security.deprecated700;

public enum AuthorizeType {

    /**
     * 公开访问
     */
    PUBLIC,

    /**
     * 私有的
     */
    PRIVATE,

    /**
     * 要求授权
     */
    AUTHENTICATED

}
