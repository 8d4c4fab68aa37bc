package com.torrerio.services.security;

/**
 * 申请令牌的参数；expiration 以分钟计。
 */
public class GenerateTokenPostParameter {
    public String userName;
    public String password;
    public ClientIdentifyType clientType;
    public String ip;
    public String referer;
    /** A request that names none gets an hour, the time that the portal's own token requests ask for (CloudUrlManager). */
    public long expiration = 60;

    public GenerateTokenPostParameter() {
    }

    public GenerateTokenPostParameter(GenerateTokenPostParameter other) {
        this.userName = other.userName;
        this.password = other.password;
        this.clientType = other.clientType;
        this.ip = other.ip;
        this.referer = other.referer;
        this.expiration = other.expiration;
    }
}
