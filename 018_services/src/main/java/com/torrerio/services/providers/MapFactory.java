/*
 * Creates Map objects, either standalone or bound to a Workspace.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;

public interface MapFactory {

	public Map newMap();

	public Map newMap(Workspace workspace);

}
