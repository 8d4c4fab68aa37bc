/*
 * Every constant of the listed message enums is looked up in its resource bundle, and all misses
 * are collected before failing, so one run reports every key without a message. A key counts as
 * missing when ResourceManager.getMessage returns the key's own name unchanged.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.torrerio.iportal.common.resource.IportalCommonResource;
import com.torrerio.iportal.gpa.resource.GPAResource;
import com.torrerio.iportal.preparatorydata.resource.PreparatorydataResource;
import com.torrerio.iportal.structureddata.resource.StructureddataResource;
import com.torrerio.iportal.web.rest.resources.IPortalKeyResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.rest.resources.InsightsResource;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.rest.resources.StorageResource;
import com.torrerio.iportal.websfs.resource.WebSFSResource;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.server.resource.ProbesResource;
import com.torrerio.server.resource.ServerCommonResource;
import com.torrerio.services.cluster.resource.ClusterAPIResource;
import com.torrerio.services.rest.resources.SecurityResource;

/**
 * Every key of the message enums resolves, through the bundle their @BaseName names, to a message.
 */
public class MessageBundlesTest {

    @Test
    public void everyKeyOfTheMessageEnumsHasAMessage() {
        List<String> missing = new ArrayList<>();
        // LicenseInfoResource has no import, so it comes from this test's own package.
        Class<?>[] enums = {IPortalResource.class, IPortalKeyResource.class, PublisherResource.class,
                StorageResource.class, InsightsResource.class, IportalCommonResource.class, GPAResource.class,
                PreparatorydataResource.class, StructureddataResource.class, WebSFSResource.class,
                SecurityResource.class, ServerCommonResource.class, ServerConfigResource.class, ProbesResource.class,
                ClusterAPIResource.class, LicenseInfoResource.class};
        for (Class<?> type : enums) {
            @SuppressWarnings("unchecked")
            Class<? extends Enum<?>> enumType = (Class<? extends Enum<?>>) type;
            check(new ResourceManager(enumType), enumType, missing);
        }
        // the web application's keys are read from the bundle its callers name
        check(new ResourceManager("com.torrerio.server.host.webapp.WebAppHost"), Resource.class, missing);
        assertTrue("keys without a message: " + missing, missing.isEmpty());
    }

    private static void check(ResourceManager manager, Class<? extends Enum<?>> enumType, List<String> missing) {
        for (Enum<?> key : enumType.getEnumConstants()) {
            // Since an unchanged name means unresolved, a bundle entry whose text equals its own
            // key is also reported.
            if (manager.getMessage(key.name()).equals(key.name())) {
                // Entries read as SimpleName:KEY, so the failure message names both the enum and
                // the constant.
                missing.add(enumType.getSimpleName() + ":" + key.name());
            }
        }
    }
}
