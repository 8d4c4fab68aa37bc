/*
 * Ignores both arguments, so every component gets the same digest.
 */
package com.torrerio.services.components;

public class DefaultDigestMapping implements DigestMapping {
    @Override
    public String getDigest(Object component,String digest) {
        return "";
    }
}
