/*
 * Exercises the set-valued entries of the Ehcache-backed CacheDao. setUp builds a new cache for
 * each test and tearDown destroys it, so no entry carries over between tests. One test adds, reads
 * and removes set elements under a key. The other checks that a key holding a plain value, or no
 * entry at all, reads as an empty set.
 */
package com.torrerio.iportal.web.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The set entries of the portal's in-process cache, as the proxy cookie keeper and the user
 * profile cache keep their key indexes.
 */
public class EhcacheCacheImplTest {

    private CacheDao cacheDao;

    @Before
    public void setUp() {
        cacheDao = new EhcacheCacheImpl(null);
    }

    @After
    public void tearDown() {
        cacheDao.destroy();
    }

    @Test
    public void setEntriesCollectAndDropElements() {
        cacheDao.putSet("proxyCookies", "session-1");
        cacheDao.putSet("proxyCookies", "session-2");
        // Adding session-1 a second time must not duplicate it, so the expected set holds two
        // elements, not three.
        cacheDao.putSet("proxyCookies", "session-1");
        Set<String> sessions = cacheDao.getSet("proxyCookies");
        assertEquals(Sets.newHashSet("session-1", "session-2"), sessions);

        // Removing one element leaves the rest of the set under the same key.
        cacheDao.removeSetElements("proxyCookies", Collections.<Serializable>singleton("session-1"));
        assertEquals(Collections.singleton("session-2"), cacheDao.getSet("proxyCookies"));
    }

    @Test
    public void missingOrPlainEntriesReadAsEmptySets() {
        cacheDao.put("plain", "value");
        assertTrue(cacheDao.getSet("plain").isEmpty());
        assertTrue(cacheDao.getSet("absent").isEmpty());
        // Removing from a key that has no entry must not throw, and must not leave a set behind
        // under that key.
        cacheDao.removeSetElements("absent", Collections.<Serializable>singleton("x"));
        assertTrue(cacheDao.getSet("absent").isEmpty());
    }
}
