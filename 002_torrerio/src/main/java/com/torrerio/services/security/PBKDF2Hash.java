/*
 * Derives hash bytes by running the source and salt through a JDK SecretKeyFactory key derivation
 * instead of Shiro's digest loop. The constructors hand the algorithm name, source, salt and
 * iteration count to SimpleHash, which then calls the overridden hash method to compute the bytes
 * it stores.
 */
package com.torrerio.services.security;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import org.apache.shiro.crypto.UnknownAlgorithmException;
import org.apache.shiro.crypto.hash.SimpleHash;

/**
 * A Shiro hash whose bytes are derived with PBKDF2 (the algorithm name is a
 * {@link SecretKeyFactory} algorithm such as PBKDF2WithHmacSHA1) instead of a message digest.
 */
public class PBKDF2Hash extends SimpleHash {
    private static final long serialVersionUID = 1L;
    /**
     * The key length is in bits, so getEncoded returns 32 bytes; changing it changes every hash
     * produced.
     */
    private static final int KEY_LENGTH = 256;

    public PBKDF2Hash(String algorithmName) {
        super(algorithmName);
    }

    public PBKDF2Hash(String algorithmName, Object source, Object salt, int hashIterations) {
        super(algorithmName, source, salt, hashIterations);
    }

    @Override
    protected byte[] hash(byte[] bytes, byte[] salt, int hashIterations) throws UnknownAlgorithmException {
        // PBEKeySpec takes characters, so the source bytes are decoded as UTF-8 first.
        char[] password = new String(bytes, StandardCharsets.UTF_8).toCharArray();
        // A count of zero or less is raised to 1 because PBEKeySpec needs a positive iteration
        // count; for example, 0 becomes 1.
        PBEKeySpec spec = new PBEKeySpec(password, salt == null ? new byte[0] : salt, Math.max(1, hashIterations),
                KEY_LENGTH);
        try {
            return SecretKeyFactory.getInstance(getAlgorithmName()).generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // An unknown algorithm name or a rejected spec is rethrown as Shiro's
            // UnknownAlgorithmException, the one exception hash declares.
            throw new UnknownAlgorithmException(e.getMessage(), e);
        } finally {
            // Runs on success and on failure, wiping the spec's copy of the password characters.
            spec.clearPassword();
        }
    }
}
