package com.torrerio.services.security;

/**
 * What a token is bound to: the IP given, the IP of the request, the Referer, or nothing.
 */
public enum ClientIdentifyType {
    IP,
    RequestIP,
    Referer,
    NONE
}
