/*
 * Shiro password service that hashes with PBKDF2WithHmacSHA1 at 500000 iterations by default, with
 * a newly generated public salt for each hash, stored in Shiro1 crypt format.
 */
package com.torrerio.services.security;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.crypto.hash.format.DefaultHashFormatFactory;
import org.apache.shiro.crypto.hash.format.Shiro1CryptFormat;

public class PBKDF2PasswordService extends DefaultPasswordService {
    public PBKDF2PasswordService() {
        PBKDF2HashService hashService = new PBKDF2HashService();
        hashService.setHashAlgorithmName("PBKDF2WithHmacSHA1");
        hashService.setHashIterations(500000);
        hashService.setGeneratePublicSalt(true);
        super.setHashService(hashService);
        super.setHashFormat(new Shiro1CryptFormat());
        super.setHashFormatFactory(new DefaultHashFormatFactory());
    }

    public void setHashIterations(int hashIterations) {
        // Assumes the hash service is still the PBKDF2HashService set in the constructor; any
        // other service set through setHashService makes this cast fail.
        PBKDF2HashService hashService = (PBKDF2HashService) super.getHashService();
        hashService.setHashIterations(hashIterations);
        super.setHashService(hashService);
    }
}
