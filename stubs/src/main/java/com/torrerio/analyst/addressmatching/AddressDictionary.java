package com.torrerio.analyst.addressmatching;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): converts address matching
 * dictionaries; needs the native GIS engine.
 */
public class AddressDictionary {

    private static final String NO_ENGINE = "the native GIS engine is not available";

    private AddressDictionary() {
    }

    public static DatasetVector dictionaryToTabular(String dictionaryFile, Datasource datasource, String datasetName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static boolean tabularToDictionary(DatasetVector dataset, String wordFieldName, String frequencyFieldName, String dictionaryFile) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
