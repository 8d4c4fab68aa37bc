package com.torrerio.iportal.oidc.commontypes;

// token 内省响应
public class IntrospectionResponse {
    /**
     * Starts as false, so a token is reported inactive unless it is explicitly marked active.
     */
    public boolean active = false; // token是否处于有效状态
}
