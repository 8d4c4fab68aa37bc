package com.torrerio.services.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The nickname that a third-party login brings is shown only when it holds none of < > ' " and no
 * leading or trailing white space (OAuth2Util.checkNickname).
 */
public class OAuth2UtilTest {

    @Test
    public void aNicknameWithAQuoteIsRefusedEvenWithATrailingSpace() {
        assertTrue(OAuth2Util.checkNickname("Tom"));
        assertFalse(OAuth2Util.checkNickname("Tom's "));
    }
}
