/*
 * Checks that a policy built with 60 seconds as its first argument and one hour as its second
 * gives, for an access right after creation, an expiry of no more than 60 seconds, so an access
 * does not push the entry out to the one-hour limit.
 */
package com.torrerio.services.rest.repository;

import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;

public class TimeToIdleAndLiveExpiryPolicyTest {

    @Test
    public void anAccessDoesNotKeepTheEntryBeyondItsTimeToLive() {
        TimeToIdleAndLiveExpiryPolicy policy = new TimeToIdleAndLiveExpiryPolicy(Duration.ofSeconds(60), Duration.ofHours(1));
        policy.getExpiryForCreation("key", "value");
        Duration expiry = policy.getExpiryForAccess("key", () -> "value");
        assertTrue(expiry.toString(), expiry.compareTo(Duration.ofSeconds(60)) <= 0);
    }
}
