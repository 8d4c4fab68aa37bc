/*
 * Lists datasource info names for an alias, and dataset names within one.
 */
package com.torrerio.server.master;

import java.util.List;

public interface GeoToolsDataStoreInfoGetter {
	public List<String> getDatasourceInfoNames(String alias);
	
	public List<String> getDatasetNames(String alias, String datasourceInfoName);
}
