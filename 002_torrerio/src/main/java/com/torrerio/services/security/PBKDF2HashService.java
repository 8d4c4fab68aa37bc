/*
 * Shiro hash service that produces PBKDF2 hashes and returns null for a null request or an empty
 * source.
 */
package com.torrerio.services.security;

import org.apache.shiro.crypto.hash.DefaultHashService;
import org.apache.shiro.crypto.hash.Hash;
import org.apache.shiro.crypto.hash.HashRequest;
import org.apache.shiro.util.ByteSource;

public class PBKDF2HashService extends DefaultHashService {

    public Hash computeHash(HashRequest request) {
        if (request == null || request.getSource() == null || request.getSource().isEmpty()) {
            return null;
        }
        String algorithmName = getAlgorithmName(request);
        ByteSource source = request.getSource();
        int iterations = getIterations(request);
        ByteSource publicSalt = getPublicSalt(request);
        ByteSource privateSalt = getPrivateSalt();
        // The private and public salts are combined to compute the hash, but only the public salt
        // is stored on the result, so the private salt never appears in the output.
        ByteSource salt = combine(privateSalt, publicSalt);
        Hash h = new PBKDF2Hash(algorithmName, source, salt, iterations);
        // A fresh hash receives the computed bytes plus the iteration count and public salt, which
        // the crypt format needs to verify the hash later.
        PBKDF2Hash result = new PBKDF2Hash(algorithmName);
        result.setBytes(h.getBytes());
        result.setIterations(iterations);
        result.setSalt(publicSalt);

        return result;
    }
}
