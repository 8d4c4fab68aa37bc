/*
 * Sets the iserver.contextpath system property to /ctx for each test, and afterwards puts back the
 * earlier value or clears the property if there was none, since system properties are shared
 * across the JVM. One test checks that an empty output site is filled from the global outputPath
 * with the context path inserted. The other checks that a site already set is kept.
 */
package com.torrerio.server.common;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.spi.MapProviderSetting;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Filling the replaceable properties (@Property getters) of a provider's config from the global
 * properties.
 */
public class ServerImplToolTest {
    private String oldContextPath;

    @Before
    public void setUp() {
        oldContextPath = System.getProperty("iserver.contextpath");
        System.setProperty("iserver.contextpath", "/ctx");
    }

    @After
    public void tearDown() {
        if (oldContextPath == null) {
            System.clearProperty("iserver.contextpath");
        } else {
            System.setProperty("iserver.contextpath", oldContextPath);
        }
    }

    @Test
    public void emptyPropertyTakesGlobalValueWithContextPathReplaced() {
        MapProviderSetting config = new MapProviderSetting();
        Map<String, String> globals = new HashMap<String, String>();
        globals.put("outputPath", "/data/output");

        ServerImplTool.setReplaceableFieldWithGlobalProperty(new ProviderSetting("map", "type", config), globals);

        assertEquals("http://{ip}:{port}/ctx/output/", config.getOutputSite());
        assertEquals("/data/output", config.getOutputPath());
    }

    @Test
    public void propertyAlreadySetIsKept() {
        MapProviderSetting config = new MapProviderSetting();
        config.setOutputSite("http://example.test/out/");

        // With no global properties at all, an output site set beforehand must come through
        // unchanged.
        ServerImplTool.setReplaceableFieldWithGlobalProperty(new ProviderSetting("map", "type", config), new HashMap<String, String>());

        assertEquals("http://example.test/out/", config.getOutputSite());
    }
}
