/*
 * Plain holder of a suggested node id and a component and provider name.
 */
package com.torrerio.iportal.web.commontypes;

public class PublishSuggestion {
	public String suggestedNodeId;
	public String componentName;
	public String providerName;
}
