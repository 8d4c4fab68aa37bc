/*
 * Holds two fixed tables, built once in the static block, that map each publishable data item type
 * to the service types it may be published as. One table is for uploaded files and the other is
 * for data in the relationship storage. Every public method reads these tables and returns a new
 * set or array. A caller may therefore change what it gets back without changing the tables.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.torrerio.iportal.web.commontypes.DataItem.DataItemType;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Which service types each kind of data can be published as, as {@link BeanSettingFactory} builds
 * them: from uploaded files, and from data in the relationship storage.
 */
public final class DataServiceTypeConfiguration {
    /**
     * Map services, shared by workspaces, the tile package formats and SHP.
     */
    private static final Set<DataServiceType> MAP_SERVICE_TYPES = EnumSet.of(DataServiceType.RESTMAP,
            DataServiceType.WMS111, DataServiceType.WMS130, DataServiceType.WMTS100, DataServiceType.WMTSCHINA,
            DataServiceType.RESTJSR_VECTORTILE);
    /**
     * Data services, shared by workspaces, SHP and UDB.
     */
    private static final Set<DataServiceType> DATA_SERVICE_TYPES = EnumSet.of(DataServiceType.RESTDATA,
            DataServiceType.WFS100, DataServiceType.WFS200);
    /**
     * Only WORKSPACE and DB_WORKSPACE get these.
     */
    private static final Set<DataServiceType> WORKSPACE_ONLY_SERVICE_TYPES = EnumSet.of(
            DataServiceType.RESTREALSPACE, DataServiceType.RESTSPATIALANALYST,
            DataServiceType.RESTTRANSPORTATIONANALYST, DataServiceType.REST_NETWORKANALYST3D);
    /**
     * Every data type in the relationship table gets exactly these three, whatever its format.
     */
    private static final Set<DataServiceType> RELATIONSHIP_SERVICE_TYPES = EnumSet.of(DataServiceType.RESTMAP,
            DataServiceType.RESTDATA, DataServiceType.RESTSPATIALANALYST);

    private static final Map<DataItemType, Set<DataServiceType>> FILE_TYPES = new EnumMap<>(DataItemType.class);
    /**
     * EXCEL, GEOJSON and CSV are keys only here, so they can be published only from the
     * relationship storage.
     */
    private static final Map<DataItemType, Set<DataServiceType>> RELATIONSHIP_TYPES = new EnumMap<>(DataItemType.class);

    static {
        // Each workspace type gets 6 map, 3 data and 4 workspace-only types, which makes 13
        // service types.
        for (DataItemType type : EnumSet.of(DataItemType.WORKSPACE, DataItemType.DB_WORKSPACE)) {
            // A new set for each key, so that no two entries share one set.
            Set<DataServiceType> all = EnumSet.copyOf(MAP_SERVICE_TYPES);
            all.addAll(DATA_SERVICE_TYPES);
            all.addAll(WORKSPACE_ONLY_SERVICE_TYPES);
            FILE_TYPES.put(type, all);
        }
        // Tile packages can be published as map services only.
        for (DataItemType type : EnumSet.of(DataItemType.MBTILES, DataItemType.SMTILES, DataItemType.SVTILES,
                DataItemType.TPK, DataItemType.UGCV5, DataItemType.UGCV5_MVT)) {
            FILE_TYPES.put(type, EnumSet.copyOf(MAP_SERVICE_TYPES));
        }
        // SHP gets map and data services (6 + 3 = 9), but no workspace-only types.
        Set<DataServiceType> shp = EnumSet.copyOf(MAP_SERVICE_TYPES);
        shp.addAll(DATA_SERVICE_TYPES);
        FILE_TYPES.put(DataItemType.SHP, shp);
        // UDB gets the three data services only.
        FILE_TYPES.put(DataItemType.UDB, EnumSet.copyOf(DATA_SERVICE_TYPES));

        for (DataItemType type : EnumSet.of(DataItemType.WORKSPACE, DataItemType.DB_WORKSPACE, DataItemType.SHP,
                DataItemType.EXCEL, DataItemType.GEOJSON, DataItemType.UDB, DataItemType.CSV)) {
            RELATIONSHIP_TYPES.put(type, EnumSet.copyOf(RELATIONSHIP_SERVICE_TYPES));
        }
    }

    private DataServiceTypeConfiguration() {
    }

    /**
     * Data types that can be published at all.
     */
    public static Set<DataItemType> getSupportedDataTypes() {
        // This is the union of both key sets. For example, CSV is included only through the
        // relationship table.
        Set<DataItemType> result = new HashSet<>(FILE_TYPES.keySet());
        result.addAll(RELATIONSHIP_TYPES.keySet());
        return result;
    }

    /**
     * Service types that uploaded data can be published as.
     */
    public static Set<DataServiceType> getSupportedServiceTypes() {
        // A union over the file table. It equals all 13 workspace types, because every other entry
        // is a subset of them.
        Set<DataServiceType> result = new HashSet<>();
        for (Set<DataServiceType> types : FILE_TYPES.values()) {
            result.addAll(types);
        }
        return result;
    }

    /**
     * Service types that data in the relationship storage can be published as.
     */
    public static Set<DataServiceType> getRelationshipSupportedServiceTypes() {
        return new HashSet<>(RELATIONSHIP_SERVICE_TYPES);
    }

    /**
     * Reads the file table only, and gives an empty array for a type that is not listed there.
     */
    public static DataServiceType[] getSupportedServiceTypes(DataItemType dataItemType) {
        Set<DataServiceType> types = getSupportedServiceTypes(dataItemType, false);
        return types.toArray(new DataServiceType[types.size()]);
    }

    /**
     * Empty for a type that cannot be published.
     */
    public static Set<DataServiceType> getSupportedServiceTypes(DataItemType dataItemType, boolean inRelationshipStorage) {
        // An unlisted type gets null from the map. It then yields the immutable empty set, while a
        // listed type yields a modifiable copy.
        Set<DataServiceType> types = (inRelationshipStorage ? RELATIONSHIP_TYPES : FILE_TYPES).get(dataItemType);
        return types == null ? Collections.<DataServiceType>emptySet() : new HashSet<>(types);
    }
}
