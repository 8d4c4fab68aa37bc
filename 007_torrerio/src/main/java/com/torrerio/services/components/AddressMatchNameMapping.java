/*
 * Turns an address match component into names: for each data source it adds "@" plus the source
 * name, then "dataset@source" for each dataset in use, so source ds1 with datasets a and b gives
 * @ds1, a@ds1, b@ds1.
 */
package com.torrerio.services.components;

import java.util.ArrayList;
import java.util.List;

public class AddressMatchNameMapping implements NameMapping<AddressMatch> {

    @Override
    public List<String> getNames(AddressMatch address) {
        List<String> layerNames = new ArrayList<String>();
        // A null component yields an empty list rather than null.
        if (address != null) {
            List<String> datasourceNames = address.getDatasourceNames();
            for (String datasource : datasourceNames) {
                List<String> datasets = address.getDatasetNamesInUse(datasource);
                layerNames.add("@" + datasource);
                for (String dataset : datasets) {
                    layerNames.add(dataset + "@" + datasource);
                }
            }
        }
        return layerNames;
    }

}
