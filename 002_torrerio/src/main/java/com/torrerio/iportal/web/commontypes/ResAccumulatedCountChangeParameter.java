/*
 * Adds a list of resource types to the inherited change parameter.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class ResAccumulatedCountChangeParameter extends ChangeParameter {
	public List<ResourceEntity.ResourceType> types;
}
