/*
 * Bridges service-level and data-level (com.torrerio.data) representations of datasource
 * connection info and engine types, and makes sure vector datasets carry a spatial index. The
 * connection-info conversions copy field by field, with PostGIS being the one engine whose
 * constant name differs between the two enums (POSTGIS against PGGIS). Index creation picks a type
 * from the dataset type and the types the dataset supports, and failure to build is only logged.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.EngineType;
import com.torrerio.data.SpatialIndexType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DataTypeConversion {

    /**
     * Messages and log output use the CommontypesConversion resource bundle and logger category,
     * not ones named after this class.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.util.CommontypesConversion");
    private static final LocLogger logger = LogUtil.getLocLogger(CommontypesConversion.class, resourceManager);
    private static final SpatialIndexType DEFAULT_SPATIAL_INDEX_TYPE = SpatialIndexType.RTREE;

    /**
     * 判断数据集是否存在空间索引，若不存在则创建空间索引（默认 RTREE，点数据集为 TILE，均不支持时尝试 PRIMARY）
     *
     * @param dataset 要创建空间索引的数据集
     */
    public static void createSpatailIndexIfNecessary(DatasetVector dataset) {
        SpatialIndexType indexType = dataset.getSpatialIndexType();
        // A dataset that already has any index type other than NONE is left untouched.
        if (indexType == null || indexType == SpatialIndexType.NONE) {
            SpatialIndexType defaultSpatialIndexType = DEFAULT_SPATIAL_INDEX_TYPE;
            DatasetType datasetType = dataset.getType();
            // Point datasets start from TILE and all other types from RTREE.
            if (DatasetType.POINT.equals(datasetType)) {
                // 点数据集，则创建默认的 Tile 索引
                defaultSpatialIndexType = SpatialIndexType.TILE;
            }

            // The fallback only happens when PRIMARY is supported; for example, a point dataset
            // lacking TILE but supporting PRIMARY gets PRIMARY, while one supporting neither still
            // attempts TILE.
            if (!dataset.isSpatialIndexTypeSupported(defaultSpatialIndexType)
                    && dataset.isSpatialIndexTypeSupported(SpatialIndexType.PRIMARY)) {
                // 默认索引类型不支持，则尝试创建 PRIMARY 索引
                defaultSpatialIndexType = SpatialIndexType.PRIMARY;
            }

            // Only IllegalStateException is caught and logged; any other exception from
            // buildSpatialIndex reaches the caller.
            try {
                dataset.buildSpatialIndex(defaultSpatialIndexType);
            } catch (IllegalStateException e) {
                // 创建索引失败时只记录日志
                logger.info("fail to build rtree spatial index for dataset of " + dataset.getName());
            }
        }
    }

    /**
     * Builds a service-level connection info from a data-level one; conInfo must not be null, and
     * every listed field is copied even when null or empty.
     */
    @Nonnull
    public static DatasourceConnectionInfo fromDatasourceConnectionInfo(
            @Nonnull com.torrerio.data.DatasourceConnectionInfo conInfo) {
        DatasourceConnectionInfo info = new DatasourceConnectionInfo();

        if (EngineType.PGGIS.equals(conInfo.getEngineType())) {
            info.engineType = com.torrerio.services.components.commontypes.EngineType.POSTGIS;
        } else {
            // Other engines map by identical constant name; valueOf throws
            // IllegalArgumentException if the service enum has no such name, and a null engine
            // type leaves info.engineType unset.
            Optional.ofNullable(conInfo.getEngineType())
                    .map(engineType -> com.torrerio.services.components.commontypes.EngineType.valueOf(
                            engineType.name()))
                    .ifPresent(engineType -> info.engineType = engineType);
        }

        info.connect = conInfo.isAutoConnect();
        info.readOnly = conInfo.isReadOnly();
        info.openLinkTable = conInfo.isOpenLinkTable();
        info.server = conInfo.getServer();
        info.alias = conInfo.getAlias();
        info.dataBase = conInfo.getDatabase();
        info.driver = conInfo.getDriver();
        info.user = conInfo.getUser();
        info.password = conInfo.getPassword();
        return info;
    }

    /**
     * Reverse of fromDatasourceConnectionInfo; null or empty strings are skipped, so the new
     * object keeps its own defaults for those fields rather than receiving empty values.
     */
    public static com.torrerio.data.DatasourceConnectionInfo getUGODatasourceConnectionInfo(DatasourceConnectionInfo pDatasourceConnectionInfo) {
        com.torrerio.data.DatasourceConnectionInfo result = new com.torrerio.data.DatasourceConnectionInfo();

        result.setAutoConnect(pDatasourceConnectionInfo.connect);
        result.setReadOnly(pDatasourceConnectionInfo.readOnly);
        result.setOpenLinkTable(pDatasourceConnectionInfo.openLinkTable);

        // The null check is needed because getUGOEngineType calls name() on its argument.
        if (pDatasourceConnectionInfo.engineType != null) {
            result.setEngineType(DataTypeConversion.getUGOEngineType(pDatasourceConnectionInfo.engineType));
        }
        if (!StringUtils.isEmpty(pDatasourceConnectionInfo.server)) {
            result.setServer(pDatasourceConnectionInfo.server);
        }
        if (!StringUtils.isEmpty(pDatasourceConnectionInfo.alias)) {
            result.setAlias(pDatasourceConnectionInfo.alias);
        }
        if (!StringUtils.isEmpty(pDatasourceConnectionInfo.dataBase)) {
            result.setDatabase(pDatasourceConnectionInfo.dataBase);
        }
        if (!StringUtils.isEmpty(pDatasourceConnectionInfo.driver)) {
            result.setDriver(pDatasourceConnectionInfo.driver);
        }
        if (!StringUtils.isEmpty(pDatasourceConnectionInfo.user)) {
            result.setUser(pDatasourceConnectionInfo.user);
        }
        if (!StringUtils.isEmpty(pDatasourceConnectionInfo.password)) {
            result.setPassword(pDatasourceConnectionInfo.password);
        }
        return result;
    }

    /**
     * The argument must not be null. POSTGIS maps to PGGIS; every other constant is looked up by
     * name, and null is returned when the parse result is not an EngineType.
     */
    public static EngineType getUGOEngineType(com.torrerio.services.components.commontypes.EngineType engineType) {
        if (com.torrerio.services.components.commontypes.EngineType.POSTGIS == engineType) {
            return EngineType.PGGIS;
        }
        com.torrerio.data.Enum result = EngineType.parse(EngineType.class, engineType.name());
        return (result instanceof EngineType) ? (EngineType) result : null;
    }
}
