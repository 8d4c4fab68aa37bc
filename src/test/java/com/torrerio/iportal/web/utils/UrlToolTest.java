/*
 * Checks that buildGroupParam reads userNames both from a comma-separated parameter and from a
 * JSON groupSearchParameter object.
 */
package com.torrerio.iportal.web.utils;

import static org.junit.Assert.assertArrayEquals;

import java.util.Collections;

import org.junit.Test;

/**
 * Group search parameters read user names in every form the other searches accept.
 */
public class UrlToolTest {

    @Test
    public void groupSearchReadsUserNamesAsACommaList() {
        assertArrayEquals(new String[] {"alice", "bob"},
                UrlTool.buildGroupParam(Collections.singletonMap("userNames", "alice,bob")).userNames);
    }

    @Test
    public void groupSearchKeepsUserNamesOfTheWholeParameterObject() {
        // The names inside the JSON object must come through parsing, neither dropped nor
        // replaced.
        assertArrayEquals(new String[] {"alice"}, UrlTool.buildGroupParam(
                Collections.singletonMap("groupSearchParameter", "{\"userNames\":[\"alice\"]}")).userNames);
    }
}
