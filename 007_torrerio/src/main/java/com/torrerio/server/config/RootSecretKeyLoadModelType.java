/*
 * Ways of loading the root secret key; RootSecretKeySetting starts with KEYSTORE.
 */
package com.torrerio.server.config;

public enum RootSecretKeyLoadModelType {
    KEYSTORE,
    TRIPART
}
