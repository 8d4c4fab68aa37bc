package com.torrerio.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test helper: a datasource of named vector datasets held in memory, in place of what the native engine opens, so that a
 * request can be followed through a provider to the engine's analysis API.
 */
public final class InMemoryEngineData {

    private InMemoryEngineData() {
    }

    /** A datasource with the given alias holding vector datasets of the given names (created ones are added). */
    public static Datasource datasource(final String alias, String... datasetNames) {
        final Map<String, Dataset> datasets = new LinkedHashMap<String, Dataset>();
        final Datasource[] owner = new Datasource[1];
        final Datasource datasource = new Datasource() {
            private final Datasets all = new Datasets() {
                @Override
                public Dataset get(String name) {
                    return datasets.get(name);
                }

                @Override
                public boolean contains(String name) {
                    return datasets.containsKey(name);
                }

                @Override
                public String getAvailableDatasetName(String name) {
                    return name;
                }

                @Override
                public DatasetVector create(DatasetVectorInfo info) {
                    DatasetVector created = vector(info.getName(), owner[0]);
                    datasets.put(info.getName(), created);
                    return created;
                }
            };

            @Override
            public String getAlias() {
                return alias;
            }

            @Override
            public synchronized Datasets getDatasets() {
                return all;
            }
        };
        owner[0] = datasource;
        for (String name : datasetNames) {
            datasets.put(name, vector(name, datasource));
        }
        return datasource;
    }

    private static DatasetVector vector(final String name, Datasource datasource) {
        return new DatasetVector(0, datasource) {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public PrjCoordSys getPrjCoordSys() {
                return null;
            }

            @Override
            public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
            }

            @Override
            public Recordset getRecordset(boolean isEmptyRecordset, CursorType cursorType) {
                return new Recordset();
            }
        };
    }
}
