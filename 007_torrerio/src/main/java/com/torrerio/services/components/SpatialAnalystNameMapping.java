/*
 * Builds the list of resource names a spatial analyst component serves. For each datasource it
 * adds one name for the datasource itself, followed by one name for each of its datasets.
 */
package com.torrerio.services.components;

import java.util.ArrayList;
import java.util.List;

public class SpatialAnalystNameMapping implements NameMapping<SpatialAnalyst> {
    @Override
    public List<String> getNames(SpatialAnalyst component) {
        List<String> names = new ArrayList<>();
        if (component != null) {
            List<String> datasourceNames = component.getDatasourceNames();
            for (String datasourceName : datasourceNames) {
                List<String> datasetNames = component.getDatasetNames(datasourceName);
                // For example, datasource World with dataset Countries yields "@World" then
                // "Countries@World". A null component yields an empty list.
                names.add('@' + datasourceName);
                for (String datasetName : datasetNames) {
                    names.add(datasetName + '@' + datasourceName);
                }
            }
        }

        return names;
    }

}
