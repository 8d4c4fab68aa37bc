package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishData;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.PublishServiceParameter;

import java.util.Arrays;

import org.junit.Test;

/**
 * The publish step that waits for the services of a data item, built from its argument as the publish command set
 * builds it.
 */
public class WaitTillServicePublishedCommandTest {

    private static PublishService unpublishedMap(String id) {
        PublishService service = new PublishService();
        service.serviceId = id;
        service.serviceType = DataServiceType.RESTMAP;
        service.published = false;
        return service;
    }

    /** Two map services that were not published leave nothing to wait for. */
    @Test(timeout = 10000)
    public void theWaitEndsForTwoServicesOfOneType() {
        PublishServiceParameter parameter = new PublishServiceParameter();
        parameter.data = new PublishData();
        parameter.services = Arrays.asList(unpublishedMap("map-a"), unpublishedMap("map-b"));
        new WaitTillServicePublishedCommand(new ServiceCommandArgument(parameter, "http://127.0.0.1:8090/iserver", "token")).excute();
    }
}
