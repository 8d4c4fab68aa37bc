/*
 * Bundles the services to publish with their source data and a CloudNodeSelector.
 */
package com.torrerio.iportal.web.commontypes;

import com.google.common.collect.Lists;
import com.torrerio.iportal.web.components.impl.CloudNodeSelector;

import java.util.ArrayList;
import java.util.List;

public class PublishServiceParameter {
    public List<PublishService> services;
    public PublishData          data;
    public CloudNodeSelector    cloudNodeSelector;


    public PublishServiceParameter() {
        // Starts with an empty service list and empty data, so callers can add to them without
        // null checks.
        services = new ArrayList<PublishService>();
        data = new PublishData();
    }

    public PublishServiceParameter(PublishServiceParameter other) {
        // Builds a new list that holds the same PublishService objects, while data gets a copy.
        // cloudNodeSelector is not copied and stays null.
        this.services = Lists.newArrayList(other.services);
        this.data = new PublishData(other.data);
    }

	public void setCloudNodeSelector(CloudNodeSelector selector) {
		this.cloudNodeSelector = selector;
	}
}
