package com.torrerio.services.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.permission.PermissionResolver;
import org.junit.Test;

/**
 * The stored-password rule of the security storage (PBKDF2 in the Shiro crypt format) and the
 * permission rule that a "denied:" permission is never granted by a wildcard.
 */
public class PasswordAndPermissionRulesTest {

    @Test
    public void storedPasswordMatchesOnlyTheSamePassword() {
        PBKDF2PasswordService passwordService = new PBKDF2PasswordService();
        passwordService.setHashIterations(1000);
        String stored = passwordService.encryptPassword("s3cret!Pass");

        assertTrue(stored.startsWith("$shiro1$PBKDF2WithHmacSHA1$1000$"));
        assertTrue(passwordService.passwordsMatch("s3cret!Pass", stored));
        assertFalse(passwordService.passwordsMatch("s3cret!pass", stored));
        // A fresh salt for every password: the same password is stored differently.
        assertNotEquals(stored, passwordService.encryptPassword("s3cret!Pass"));
    }

    @Test
    public void wildcardGrantsButNeverImpliesADenial() {
        PermissionResolver resolver = new DenySupportedWildcardPermissionResolver();
        Permission all = resolver.resolvePermission("*");
        Permission access = resolver.resolvePermission("services:access:instance^map-world");
        Permission denial = resolver.resolvePermission("denied:services:access:instance^map-world");
        Permission allDenials = resolver.resolvePermission("denied:services:access:*");

        assertTrue(all.implies(access));
        assertFalse(all.implies(denial));
        assertTrue(allDenials.implies(denial));
        assertFalse(allDenials.implies(access));
    }
}
