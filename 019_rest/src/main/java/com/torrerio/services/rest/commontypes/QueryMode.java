/*
 * Names the nine query modes a query request can select.
 */
package com.torrerio.services.rest.commontypes;

public enum QueryMode {
	SqlQuery,
	FindNearest,
	DistanceQuery,
	SpatialQuery,
	BoundsQuery,
	ChartAttributeQuery,
	ChartBoundsQuery,
	KeywordsQuery,
	ChartFeatureBoundsQuery;
}
