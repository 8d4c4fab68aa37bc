/*
 * Two static helpers of Tool are checked: the SQL filter, switched on for one test and off again
 * in finally because the flag is static, and UTF-8 URL encoding of a stray percent sign.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToolTest {

    @Test
    public void sqlFilterLetsTableNamesThatStartWithAKeywordThrough() {
        Tool.setEnableSQLFilter(true);
        try {
            assertFalse(Tool.containsSqlInjection("orders"));
            assertFalse(Tool.containsSqlInjection("country_stats"));
            assertTrue(Tool.containsSqlInjection("a or 1=1"));
        } finally {
            Tool.setEnableSQLFilter(false);
        }
    }

    @Test
    public void aPercentSignNotFollowedByTwoHexDigitsIsEncoded() {
        // "%of" is not a percent sign and two hex digits, so it becomes %25; %20 already is an
        // escape and stays.
        assertEquals("http://host/files/50%25off.png", Tool.encodeURLWithUTF8("http://host/files/50%off.png"));
        assertEquals("http://host/files/a%20b.png", Tool.encodeURLWithUTF8("http://host/files/a%20b.png"));
    }
}
