/*
 * Checks a stored item against an expected MD5 digest and byte size; a null or empty digest, or a
 * size of zero, switches the matching check off.
 */
package com.torrerio.iportal.web.components;

import org.apache.commons.lang3.StringUtils;

public class StoredItemVerification {
    private final String expectedMd5;
    private final long expectedSize;

    public StoredItemVerification(String md5Digest, long size) {
        if (StringUtils.isEmpty(md5Digest)) {
            this.expectedMd5 = "";
        } else {
            this.expectedMd5 = md5Digest;
        }
        this.expectedSize = size;
    }

    public boolean verifyMD5(String toVerifedMd5) {
        if (StringUtils.isEmpty(expectedMd5)) {
            return true;
        }
        // The comparison ignores case, so an expected "9F3A" matches "9f3a"; a null input fails
        // once a digest is set.
        return StringUtils.equalsIgnoreCase(expectedMd5, toVerifedMd5);
    }

    public boolean verifySize(long toVerifiedSize) {
        // With expectedSize 1024, an input of 1024 passes and 1000 fails.
        if (expectedSize == 0) {
            return true;
        }
        return (expectedSize == toVerifiedSize);
    }
}
