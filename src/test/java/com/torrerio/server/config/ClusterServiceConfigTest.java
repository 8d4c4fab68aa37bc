/*
 * Checks that ClusterServiceConfig's copy constructor keeps a reporter's
 * ClusterControllableSetting type and its control token, and that the copy equals its source.
 */
package com.torrerio.server.config;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class ClusterServiceConfigTest {

    @Test
    public void copyKeepsControllableReporter() {
        ClusterControllableSetting setting = new ClusterControllableSetting();
        setting.address = "http://master:8090/iserver";
        setting.controlToken = "token-1";
        ClusterServiceConfig config = new ClusterServiceConfig();
        config.reporters = Collections.singletonList(setting);

        ClusterServiceConfig copy = new ClusterServiceConfig(config);

        assertEquals(config, copy);
        // The cast throws ClassCastException if the copy holds the reporter as any other type.
        assertEquals("token-1", ((ClusterControllableSetting) copy.reporters.get(0)).controlToken);
    }
}
