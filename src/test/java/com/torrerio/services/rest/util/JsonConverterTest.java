/*
 * Checks that JsonConverter.toSet, reading the JSON array ["b",null,"a"] as String elements, gives
 * a set of exactly three that holds null as well as "a" and "b".
 */
package com.torrerio.services.rest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class JsonConverterTest {

    @Test
    public void toSetKeepsANullEntryBesideTheOtherElements() throws Exception {
        Set<String> set = new JsonConverter().toSet("[\"b\",null,\"a\"]", String.class);
        assertEquals(3, set.size());
        assertTrue(set.contains(null));
        assertTrue(set.contains("a"));
        assertTrue(set.contains("b"));
    }
}
