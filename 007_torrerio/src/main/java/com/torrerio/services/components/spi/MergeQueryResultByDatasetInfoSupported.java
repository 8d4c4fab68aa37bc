/*
 * Declares a bounds query taking the same map name, rectangle and parameter set as
 * MapProvider.queryByBounds, plus a boolean merge flag, and returning a QueryResult.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;

public interface MergeQueryResultByDatasetInfoSupported {

    public QueryResult queryByBounds(String mapName, Rectangle2D bounds,
            QueryParameterSet queryParameterSet, boolean mergeQueryResultByDatasetInfo);

}
