/*
 * Cache backends a CacheConfig can name: in-process memory or Redis.
 */
package com.torrerio.services.security.captcha.commontypes;

public enum CacheType {
    MEMORY,REDIS;
}
