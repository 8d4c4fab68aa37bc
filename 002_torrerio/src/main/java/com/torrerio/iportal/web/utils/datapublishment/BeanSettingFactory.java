/*
 * Builds the configuration objects that describe a published data service. A ProviderSetting says
 * where the data lives and which provider class reads it, and a ComponentSetting says which
 * service implementation and interface names expose those providers. The public entry points
 * createProviderSetting, createRelationshipProviderSetting, createTileProviderSetting and
 * createComponentSetting dispatch on DataServiceType and then on DataItemType to builders, which
 * fill a type-specific setting object and wrap it through createProviderSetting(Object, String,
 * Class). Relationship and tile builders first send a GET through RemoteIserverMessenger and read
 * connection details out of the JSON reply. The instance fields outputPath and outputSite are read
 * by the map builders when they run, so their setters must be called before the settings they
 * should affect are built.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.impl.DataImpl;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.components.impl.NetworkAnalyst3DImpl;
import com.torrerio.services.components.impl.RealspaceImpl;
import com.torrerio.services.components.impl.SpatialAnalystImpl;
import com.torrerio.services.components.impl.TransportationAnalystImpl;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.providers.FilteredDatasourceInfo;
import com.torrerio.services.providers.MVTTileProvider;
import com.torrerio.services.providers.MVTTileProviderSetting;
import com.torrerio.services.providers.MongoDBTileProvider;
import com.torrerio.services.providers.MongoDBTileProviderSetting;
import com.torrerio.services.providers.SMTilesMapProvider;
import com.torrerio.services.providers.SMTilesMapProviderSetting;
import com.torrerio.services.providers.SVTilesMapProvider;
import com.torrerio.services.providers.SVTilesMapProviderSetting;
import com.torrerio.services.providers.ShapeFileDataProvider;
import com.torrerio.services.providers.ShapeFileDataProviderSetting;
import com.torrerio.services.providers.ShapeFileMapProvider;
import com.torrerio.services.providers.ShapeFileMapProviderSetting;
import com.torrerio.services.providers.TPKMapProvider;
import com.torrerio.services.providers.TPKMapProviderSetting;
import com.torrerio.services.providers.TransportationAnalystSetting;
import com.torrerio.services.providers.UGCDataProvider;
import com.torrerio.services.providers.UGCDataProviderSetting;
import com.torrerio.services.providers.UGCMapProvider;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.UGCNetworkAnalyst3DProvider;
import com.torrerio.services.providers.UGCNetworkAnalyst3DSetting;
import com.torrerio.services.providers.UGCRealspaceProvider;
import com.torrerio.services.providers.UGCRealspaceProviderSetting;
import com.torrerio.services.providers.UGCSpatialAnalystProvider;
import com.torrerio.services.providers.UGCSpatialAnalystProviderSetting;
import com.torrerio.services.providers.UGCTransportationAnalystProvider;
import com.torrerio.services.providers.UGCV5TileProvider;
import com.torrerio.services.providers.UGCV5TileProviderSetting;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.CollectionUtils;

/**
 * The public dispatchers return null when the service type matches none of their branches, while
 * the type-specific builders throw IllegalStateException for an item type they cannot handle.
 * Callers therefore see two kinds of "not supported": a null result or an exception.
 */
public class BeanSettingFactory {
    /**
     * Key in settingParams whose value is copied onto a UGC map provider setting only when it is a
     * PrjCoordSysType instance; a value of any other type, such as a string, is ignored without
     * error.
     */
    public static final String DATA_PRJ_COORDSYSTYPE = "dataPrjCoordSysType";
    /**
     * Key in configParams read by applyInstanceCount; only an Integer value there is used, and
     * anything else in a non-empty map falls back to 1.
     */
    public static final String CONFIG_INSTANCE_COUNT_NAME = "instanceCount";
    /**
     * Key in settingParams holding the charset name for shapefile providers. The value is cast to
     * String, so a value of another type throws ClassCastException; an absent value means GBK.
     */
    public static final String FILE_ENCODING_NAME = "fileEncoding";
    public static final String X_FIELD_NAME = "xField";
    public static final String Y_FIELD_NAME = "yField";
    /**
     * Prefix of the IllegalStateException message that builders throw for an item type they cannot
     * handle; the enum constant is appended, e.g. "unsupported DataItemType:" followed by CSV.
     */
    public static final String UNSUPPORTED_DATAITEMTYPE = "unsupported DataItemType:";
    /**
     * Message for failures while reading a remote JSON response; the caught exception is attached
     * as the cause so the underlying parse or lookup error is kept.
     */
    public static final String PARSING_RESPONSE_EXCEPTION = "parsing response exception";
    /**
     * Key in configParams whose non-null value becomes the config object of map components built
     * by newMapComponentSetting; the other component builders do not read it.
     */
    public static final String COMPONENT_CONFIG = "componentConfig";
    /**
     * Interface name given to most components; spatial analyst and vector tile components use
     * RESTJSR_INTERFACE_NAME instead, and OGC components use a name derived from the service type.
     */
    public static final String REST_INTERFACE_NAME = "rest";
    protected static final String RESTJSR_INTERFACE_NAME = "restjsr";
    /**
     * Base directory for map output; setMapProviderSetting appends "/" and the dataId, so with
     * this default an item "world" writes under "./output/world".
     */
    protected String outputPath = "./output";

    /**
     * The {ip} and {port} placeholders are not replaced anywhere in this class; the builders
     * append "/" and the dataId to whatever value is current when they run.
     */
    protected String outputSite = "http://{ip}:{port}/iserver/output";

    // PostGIS的默认端口号
    public static final String POSTGISPORT = "5432";

    /**
     * Chooses the map provider builder for the item type. MBTILES shares the SMTiles builder, and
     * DB_WORKSPACE shares the workspace builder. The workspace branch accepts a null
     * settingParams, but the SHP branch calls get on it directly, so it throws
     * NullPointerException when settingParams is null. EXCEL, CSV, GEOJSON, UDB and any other type
     * fall to the default and throw.
     */
    protected ProviderSetting newMapProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType, Map<String, Object> settingParams) {
        ProviderSetting providerSetting;
        switch (dataItemType) {
            case WORKSPACE:
            case DB_WORKSPACE:
                providerSetting = newUGCMapProviderSetting(dataUrl, dataId, settingParams);
                break;
            case MBTILES:
            case SMTILES:
                providerSetting = newSMTilesMapProviderSetting(dataUrl, dataId);
                break;
            case SVTILES:
                providerSetting = newSVTilesMapProviderSetting(dataUrl, dataId);
                break;
            case TPK:
                providerSetting = newTPKMapProviderSetting(dataUrl, dataId);
                break;
            case UGCV5:
                providerSetting = newUGCV5TileProviderSetting(dataUrl, dataId);
                break;
            case UGCV5_MVT:
                providerSetting = newMVTTileProviderSetting(dataUrl, dataId);
                break;
            case SHP:
                providerSetting = newShapeFileMapProviderSetting(dataUrl, dataId, settingParams.get(FILE_ENCODING_NAME));
                break;
            default:
                throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + dataItemType);
        }
        return providerSetting;
    }

    /**
     * Both case groups call the same method with the same arguments, so the switch only acts as a
     * whitelist. Workspace, shapefile, Excel, GeoJSON, UDB and CSV items pass. Any other type
     * throws here, before createRelationshipMapProviderSetting makes its remote call.
     */
    protected ProviderSetting newRelationshipMapProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType, String datasourceUrl,
            RemoteIserverMessenger remoteIserverMessenger) {
        ProviderSetting providerSetting;
        switch (dataItemType) {
            case WORKSPACE:
            case DB_WORKSPACE:
                providerSetting = createRelationshipMapProviderSetting(dataId, dataUrl, dataItemType, datasourceUrl, remoteIserverMessenger);
                break;
            case SHP:
            case EXCEL:
            case GEOJSON:
            case UDB:
            case CSV:
                providerSetting = createRelationshipMapProviderSetting(dataId, dataUrl, dataItemType, datasourceUrl, remoteIserverMessenger);
                break;
            default:
                throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + dataItemType);

        }
        return providerSetting;
    }

    /**
     * Builds a shapefile map provider. fileEncoding is cast to String when present and defaults to
     * GBK. The output path and site are filled from the shared fields before the setting is
     * wrapped.
     */
    private ProviderSetting newShapeFileMapProviderSetting(String dataPath, String dataId, Object fileEncoding) {
        ShapeFileMapProviderSetting shpconfig = new ShapeFileMapProviderSetting();
        String shpDir = dataPath;
        // Turns a path to a .shp file into its directory by cutting after the last "/" and then
        // after the last "\". substringBeforeLast returns its input unchanged when the separator
        // is absent. So "D:/data/roads.shp" gives "D:/data", and "D:\data\roads.shp" passes the
        // first cut unchanged and gives "D:\data". A path not ending in ".shp" is used as given.
        if (StringUtils.endsWith(shpDir, ".shp")) {
            shpDir = StringUtils.substringBeforeLast(StringUtils.substringBeforeLast(shpDir, "/"), "\\");
        }
        shpconfig.setShpDir(shpDir);
        if (fileEncoding != null) {
            shpconfig.setCharset((String) fileEncoding);
        } else {
            shpconfig.setCharset("GBK");
        }
        setMapProviderSetting(shpconfig, dataId);
        return createProviderSetting(shpconfig, dataId, ShapeFileMapProvider.class);
    }

    /**
     * Uses the data path itself as configFile. The output path and site come from
     * setMapProviderSetting, as they do for the other file-based map providers.
     */
    private ProviderSetting newUGCV5TileProviderSetting(String dataPath, String dataId) {
        UGCV5TileProviderSetting ugcV5TileProviderSetting = new UGCV5TileProviderSetting();
        setMapProviderSetting(ugcV5TileProviderSetting, dataId);
        ugcV5TileProviderSetting.configFile = dataPath;
        return createProviderSetting(ugcV5TileProviderSetting, dataId, UGCV5TileProvider.class);
    }

    /**
     * Unlike the other map builders, this one does not call setMapProviderSetting. No output path
     * or output site is set on this setting; only the config file path is.
     */
    private ProviderSetting newMVTTileProviderSetting(String dataPath, String dataId) {
        MVTTileProviderSetting setting = new MVTTileProviderSetting();
        setting.configFilePath = dataPath;
        return createProviderSetting(setting, dataId, MVTTileProvider.class);
    }

    private ProviderSetting newTPKMapProviderSetting(String dataPath, String dataId) {
        TPKMapProviderSetting tpkMapProviderSetting = new TPKMapProviderSetting();
        setMapProviderSetting(tpkMapProviderSetting, dataId);
        tpkMapProviderSetting.setTilePackagePath(dataPath);
        return createProviderSetting(tpkMapProviderSetting, dataId, TPKMapProvider.class);
    }

    /**
     * Sets only the output site, appending the dataId to outputSite directly, and leaves the
     * output path unset, because it does not go through setMapProviderSetting.
     */
    private ProviderSetting newSVTilesMapProviderSetting(String dataPath, String dataId) {
        SVTilesMapProviderSetting svTilesMapProviderSetting = new SVTilesMapProviderSetting();
        svTilesMapProviderSetting.setFilePath(dataPath);
        svTilesMapProviderSetting.setOutputSite(outputSite + '/' + dataId);
        return createProviderSetting(svTilesMapProviderSetting, dataId, SVTilesMapProvider.class);
    }

    /**
     * Also serves MBTILES items, since newMapProviderSetting routes both MBTILES and SMTILES here;
     * the file path is the data URL as given.
     */
    private ProviderSetting newSMTilesMapProviderSetting(String dataPath, String dataId) {
        SMTilesMapProviderSetting smTilesMapProviderSetting = new SMTilesMapProviderSetting();
        smTilesMapProviderSetting.setFilePath(dataPath);
        setMapProviderSetting(smTilesMapProviderSetting, dataId);
        return createProviderSetting(smTilesMapProviderSetting, dataId, SMTilesMapProvider.class);
    }

    /**
     * settingParams may be null here. The projection type is copied only after the instanceof
     * check, so a missing key or a value of the wrong type leaves dataPrjCoordSysType at its
     * default.
     */
    private ProviderSetting newUGCMapProviderSetting(String dataPath, String dataId, Map<String, Object> settingParams) {
        UGCMapProviderSetting ugcMapProviderSetting = new UGCMapProviderSetting();
        ugcMapProviderSetting.setWorkspacePath(dataPath);
        if (null != settingParams && settingParams.get(DATA_PRJ_COORDSYSTYPE) instanceof PrjCoordSysType) {
            ugcMapProviderSetting.dataPrjCoordSysType = (PrjCoordSysType) settingParams.get(DATA_PRJ_COORDSYSTYPE);
        }
        setMapProviderSetting(ugcMapProviderSetting, dataId);
        return createProviderSetting(ugcMapProviderSetting, dataId, UGCMapProvider.class);
    }

    /**
     * Common wrapper used by most builders. dataId becomes the provider name, the provider class
     * is recorded by its fully qualified name, and the type-specific config object is stored by
     * reference, so later changes to it are visible through the returned setting.
     */
    protected ProviderSetting createProviderSetting(Object providerSetting, String dataId, Class<?> provider) {
        ProviderSetting setting = new ProviderSetting();
        setting.config = providerSetting;
        setting.name = dataId;
        setting.type = provider.getName();
        return setting;
    }

    protected void setMapProviderSetting(MapProviderSetting providerSetting, String dataId) {
        providerSetting.setOutputPath(outputPath + "/" + dataId);
        providerSetting.setOutputSite(outputSite + '/' + dataId);
    }

    /**
     * Takes effect only for settings built after this call, because the builders copy the
     * concatenated path into each setting.
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Read by setMapProviderSetting and the SVTiles builder at build time, so it takes effect only
     * for settings built after this call.
     */
    public void setOutputSite(String outputSite) {
        this.outputSite = outputSite;
    }

    /**
     * Workspace items point UGCDataProvider at the workspace path. A UDB file becomes a single
     * explicitly described datasource. A shapefile uses ShapeFileDataProvider. Every other type,
     * including EXCEL, CSV and GEOJSON, throws IllegalStateException. This is the only provider
     * builder used for RESTDATA and the WFS service types.
     */
    protected ProviderSetting newDataProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType, Map<String, Object> settingParams) {
        ProviderSetting providerSetting;
        if (workspaceTypeFilter.test(dataItemType)) {
            UGCDataProviderSetting dataProviderSetting = new UGCDataProviderSetting();
            dataProviderSetting.setWorkspacePath(dataUrl);
            providerSetting = createProviderSetting(dataProviderSetting, dataId, UGCDataProvider.class
            );
        } else if (dataItemType.equals(DataItem.DataItemType.UDB)) {
            // The alias comes from the path's hash, so the same path string always yields the same
            // alias; for example, a path whose hashCode is -123 gives "datasourceName123". The
            // same alias is used as both the datasource name and the connection alias, which ties
            // the two together.
            String alias = "datasourceName" + Math.abs(dataUrl.hashCode());
            UGCDataProviderSetting dataProviderSetting = new UGCDataProviderSetting();
            List<FilteredDatasourceInfo> datasourceInfos = Lists.newArrayList();
            FilteredDatasourceInfo filteredDatasourceInfo = new FilteredDatasourceInfo();
            filteredDatasourceInfo.datasourceName = alias;
            DatasourceConnectionInfo datasourceInfo = new DatasourceConnectionInfo();
            datasourceInfo.engineType = EngineType.UDB;
            datasourceInfo.server = dataUrl;
            // The UDB datasource is configured as writable and set to connect, with the file path
            // as its server.
            datasourceInfo.readOnly = false;
            datasourceInfo.connect = true;
            datasourceInfo.alias = alias;
            filteredDatasourceInfo.connInfo = datasourceInfo;
            datasourceInfos.add(filteredDatasourceInfo);
            dataProviderSetting.setDatasourceInfos(datasourceInfos);
            providerSetting = createProviderSetting(dataProviderSetting, dataId, UGCDataProvider.class);
        } else if (dataItemType.equals(DataItem.DataItemType.SHP)) {
            // Assembled by hand rather than through createProviderSetting, but it sets the same
            // name, type and config fields that the wrapper would set.
            providerSetting = new ProviderSetting();
            providerSetting.name = dataId;
            providerSetting.type = ShapeFileDataProvider.class.getName();
            ShapeFileDataProviderSetting shpDataProviderSetting = new ShapeFileDataProviderSetting();
            // Unlike the map shapefile builder, this branch accepts a null settingParams, and it
            // falls back to GBK when either the map or its encoding value is missing.
            shpDataProviderSetting.setCharset(settingParams == null || settingParams.get(FILE_ENCODING_NAME) == null ? "GBK" :
                (String) settingParams.get(FILE_ENCODING_NAME));
            String shpDir = dataUrl;
            if (StringUtils.endsWith(shpDir, ".shp")) {
                shpDir = StringUtils.substringBeforeLast(StringUtils.substringBeforeLast(shpDir, "/"), "\\");
            }
            shpDataProviderSetting.setShpDir(shpDir);
            providerSetting.config = shpDataProviderSetting;
        } else {
            throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + dataItemType);
        }
        return providerSetting;
    }

    /**
     * Only WORKSPACE and DB_WORKSPACE items are accepted, and the data URL is used directly as the
     * workspace path. File-based items can reach a spatial analyst only through the relationship
     * variant, which reads datasource info from a remote response.
     */
    protected ProviderSetting newSpatialAnalystProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType, Map<String, Object> settingParams) {
        ProviderSetting providerSetting;
        if (workspaceTypeFilter.test(dataItemType)) {
            UGCSpatialAnalystProviderSetting dataProviderSetting = new UGCSpatialAnalystProviderSetting();
            dataProviderSetting.workspacePath = dataUrl;
            providerSetting = createProviderSetting(dataProviderSetting, dataId, UGCSpatialAnalystProvider.class
            );
        } else {
            throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + dataItemType);
        }
        return providerSetting;
    }

    /**
     * Passes a null settingParams. The workspace and UDB branches do not look at it, and the SHP
     * branch replaces the missing encoding with GBK.
     */
    protected ProviderSetting newDataProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType) {
        return newDataProviderSetting(dataId, dataUrl, dataItemType, null);
    }

    /**
     * Accepts only workspace items and stores the data URL as the workspace path; any other item
     * type throws IllegalStateException.
     */
    protected ProviderSetting newRealspaceProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType) {
        ProviderSetting providerSetting;
        if (workspaceTypeFilter.test(dataItemType)) {
            UGCRealspaceProviderSetting realspaceProviderSetting = new UGCRealspaceProviderSetting();
            realspaceProviderSetting.setWorkspacePath(dataUrl);
            providerSetting = createProviderSetting(realspaceProviderSetting, dataId, UGCRealspaceProvider.class);
        } else {
            throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + dataItemType);
        }
        return providerSetting;
    }

    /**
     * settingParams must hold a JSON string under "setting". It is parsed into a
     * TransportationAnalystSetting, and its workspaceConnectString is then overwritten with
     * dataUrl, so a connection string inside the JSON never survives. A missing key, a non-String
     * value, a parse failure and a null parse result all end in the same IllegalStateException,
     * and the parse exception is not attached as a cause.
     */
    protected ProviderSetting newTransportationAnalystProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType,
                                                                      Map<String, Object> settingParams) {
        ProviderSetting providerSetting;
        if (workspaceTypeFilter.test(dataItemType)) {
            if (settingParams == null || !settingParams.containsKey("setting") || !(settingParams.get("setting") instanceof String)) {
                throw new IllegalStateException("Transportation analyst parameter is illegal!");
            }
            TransportationAnalystSetting setting = null;
            try {
                setting = JsonConverter.parseJson((String) settingParams.get("setting"), TransportationAnalystSetting.class);
            } catch (Exception e) {
                throw new IllegalStateException("Transportation analyst parameter is illegal!");
            }
            if (setting == null) {
                throw new IllegalStateException("Transportation analyst parameter is illegal!");
            }
            setting.workspaceConnectString = dataUrl;
            providerSetting = createProviderSetting(setting, dataId, UGCTransportationAnalystProvider.class);
        } else {
            throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + dataItemType);
        }
        return providerSetting;
    }

    /**
     * Follows the same check, parse and overwrite steps as the transportation builder, with
     * UGCNetworkAnalyst3DSetting as the target type and its own error message for each failure.
     */
    protected ProviderSetting newNetworkAnalyst3DProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType,
                                                                      Map<String, Object> settingParams) {
        ProviderSetting providerSetting;
        if (workspaceTypeFilter.test(dataItemType)) {
            if (settingParams == null || !settingParams.containsKey("setting") || !(settingParams.get("setting") instanceof String)) {
                throw new IllegalStateException("Parameter of 3D Network Analysis service is illegal!");
            }
            UGCNetworkAnalyst3DSetting setting = null;
            try {
                setting = JsonConverter.parseJson((String) settingParams.get("setting"), UGCNetworkAnalyst3DSetting.class);
            } catch (Exception e) {
                throw new IllegalStateException("Parameter of 3D Network Analysis service is illegal!");
            }
            if (setting == null) {
                throw new IllegalStateException("Parameter of 3D Network Analysis service is illegal!");
            }
            setting.workspaceConnectString = dataUrl;
            providerSetting = createProviderSetting(setting, dataId, UGCNetworkAnalyst3DProvider.class);
        } else {
            throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + dataItemType);
        }
        return providerSetting;
    }

    /**
     * Builds a UGC map provider from a remote datasource description instead of the local data
     * URL. The shared output path and site are applied before the type check.
     */
    protected ProviderSetting createRelationshipMapProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType,
                                                                   String datasourceUrl, RemoteIserverMessenger remoteIserverMessenger) {
        // The GET to datasourceUrl happens before the item type is examined. This method is
        // reached only through the whitelist in newRelationshipMapProviderSetting.
        RemoteIserverResponseInfo responseInfo = remoteIserverMessenger.execute(datasourceUrl, null, "GET");
        // Parsed for every item type, including workspaces that never use it. A reply without a
        // readable first datasource entry therefore throws IllegalStateException even on the
        // workspace path.
        FilteredDatasourceInfo filteredDatasourceInfo = getDatasourceInfo(responseInfo);
        UGCMapProviderSetting setting = new UGCMapProviderSetting();
        setMapProviderSetting(setting, dataId);
        ProviderSetting providerSetting;

        // Workspace items connect through a connection string rebuilt from the reply's
        // workspaceConnInfo. The file-like types instead get exactly one filtered datasource,
        // passed as an array.
        if (workspaceTypeFilter.test(dataItemType)) {
            setting.setWorkspacePath(getWorkspacePathInfo(responseInfo));
            providerSetting = createProviderSetting(setting, dataId, UGCMapProvider.class);

        } else if (dataItemType.equals(DataItem.DataItemType.EXCEL) || dataItemType.equals(DataItem.DataItemType.CSV) || dataItemType.equals(DataItem.DataItemType.UDB)
                || dataItemType.equals(DataItem.DataItemType.GEOJSON) || DataItem.DataItemType.SHP.equals(dataItemType)) {
            setting.setDatasourceInfos(new FilteredDatasourceInfo[] { filteredDatasourceInfo });
            providerSetting = createProviderSetting(setting, dataId, UGCMapProvider.class);
        } else {
            throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + dataItemType);
        }

        return providerSetting;
    }

    /**
     * Uses the same GET as the map variant. Workspace items receive both the one-element
     * datasource list and the workspace connection string, while the file-like types receive only
     * the datasource list. The data URL is not part of the result.
     */
    protected ProviderSetting newRelationshipDataProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType,
                                                                 String datasourceUrl, RemoteIserverMessenger remoteIserverMessenger) {
        ProviderSetting providerSetting;
        RemoteIserverResponseInfo responseInfo = remoteIserverMessenger.execute(datasourceUrl, null, "GET");
        if (workspaceTypeFilter.test(dataItemType)) {
            UGCDataProviderSetting setting = new UGCDataProviderSetting();
            setting.setDatasourceInfos(getDatasourceInfos(responseInfo));
            setting.setWorkspacePath(getWorkspacePathInfo(responseInfo));
            providerSetting = createProviderSetting(setting, dataId, UGCDataProvider.class);

        } else if (dataItemType.equals(DataItem.DataItemType.EXCEL) || dataItemType.equals(DataItem.DataItemType.CSV) || dataItemType.equals(DataItem.DataItemType.UDB)
                || dataItemType.equals(DataItem.DataItemType.GEOJSON) || DataItem.DataItemType.SHP.equals(dataItemType)) {
            UGCDataProviderSetting setting = new UGCDataProviderSetting();
            setting.setDatasourceInfos(getDatasourceInfos(responseInfo));
            providerSetting = createProviderSetting(setting, dataId, UGCDataProvider.class);
        } else {
            throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + dataItemType);
        }

        return providerSetting;
    }

    /**
     * Wraps the single parsed datasource in a new mutable list, so callers that expect a list get
     * one with exactly one element.
     */
    private List<FilteredDatasourceInfo> getDatasourceInfos(RemoteIserverResponseInfo responseInfo) {
        List<FilteredDatasourceInfo> datasourceInfos = Lists.newArrayList();
        datasourceInfos.add(getDatasourceInfo(responseInfo));
        return datasourceInfos;
    }

    /**
     * Reads only the first element of the "datasoruceInfos" array in the reply. Its connInfo
     * becomes the connection, its database becomes the datasource name, and its dataset names
     * become the include list. A missing key, a wrong JSON type or an empty array raises a runtime
     * exception inside the try, which is rethrown as IllegalStateException with
     * PARSING_RESPONSE_EXCEPTION.
     */
    protected FilteredDatasourceInfo getDatasourceInfo(RemoteIserverResponseInfo responseInfo) {
        FilteredDatasourceInfo filteredDatasourceInfo = new FilteredDatasourceInfo();
        JSONObject jsonResponse = null;
        try {
            jsonResponse = JSON.parseObject(responseInfo.getResponseEntity());
            JSONArray datasourceInfosArray = (JSONArray) jsonResponse.get("datasoruceInfos");

            // connInfo is turned back into JSON text with toString and parsed again, so fastjson
            // can map its fields onto DatasourceConnectionInfo.
            DatasourceConnectionInfo connInfo = JSON.parseObject(((JSONObject) datasourceInfosArray.get(0)).get("connInfo").toString(),
                    DatasourceConnectionInfo.class);
            // includedDatasetNames
            List<String> names = new ArrayList<>();
            JSONArray datasetInfoArray = (JSONArray) ((JSONObject) datasourceInfosArray.get(0)).get("datasetInfos");
            String datasetInfoName = "";
            for (int i = 0; i < datasetInfoArray.size(); i++) {
                JSONObject datasetJSON = (JSONObject) datasetInfoArray.get(i);
                // Prefers datasetName and falls back to name when datasetName is null or empty.
                // {datasetName:"r1", name:"roads"} adds "r1", {name:"roads"} adds "roads", and an
                // entry with neither key adds null to the list.
                datasetInfoName = StringUtils.isEmpty((String) datasetJSON.get("datasetName")) ? (String) datasetJSON.get("name") : (String) datasetJSON.get("datasetName");
                names.add(datasetInfoName);
            }

            filteredDatasourceInfo.connInfo = connInfo;
            // The datasource name is taken from the connection's database field, not from any name
            // in the reply, so the two always agree.
            filteredDatasourceInfo.datasourceName = connInfo.dataBase;
            filteredDatasourceInfo.includedDatasetNames = names;
        } catch (Exception e) {
            throw new IllegalStateException(PARSING_RESPONSE_EXCEPTION, e);
        }
        return filteredDatasourceInfo;
    }

    /**
     * The analyst setting is created before the remote call and filled according to the item type.
     * Unlike the map variant, datasource info is parsed only for the file-like types, so a
     * workspace reply needs only workspaceConnInfo.
     */
    protected ProviderSetting newRelationshipSpatialAnalystProviderSetting(String dataId, String dataUrl, DataItem.DataItemType dataItemType,
                                                                           String datasourceUrl, RemoteIserverMessenger remoteIserverMessenger) {
        ProviderSetting providerSetting;
        UGCSpatialAnalystProviderSetting spatialAnalystProviderSetting = new UGCSpatialAnalystProviderSetting();
        RemoteIserverResponseInfo responseInfo = remoteIserverMessenger.execute(datasourceUrl, null, "GET");

        if (workspaceTypeFilter.test(dataItemType)) {
            // Workspace items get the connection string rebuilt from the reply, stored in
            // workspacePath as a single string.
            spatialAnalystProviderSetting.workspacePath = getWorkspacePathInfo(responseInfo);
            providerSetting = createProviderSetting(spatialAnalystProviderSetting, dataId, UGCSpatialAnalystProvider.class);
        } else if (dataItemType.equals(DataItem.DataItemType.EXCEL) || dataItemType.equals(DataItem.DataItemType.CSV) || dataItemType.equals(DataItem.DataItemType.UDB)
                || dataItemType.equals(DataItem.DataItemType.GEOJSON) || dataItemType.equals(DataItem.DataItemType.SHP)) {
            List<FilteredDatasourceInfo> datasourceInfos = Lists.newArrayList();
            // The file-like types get a one-element datasource list from the first datasource
            // entry in the reply.
            datasourceInfos.add(getDatasourceInfo(responseInfo));
            spatialAnalystProviderSetting.setDatasourceInfos(datasourceInfos);
            providerSetting = createProviderSetting(spatialAnalystProviderSetting, dataId, UGCSpatialAnalystProvider.class);
        } else {
            throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + dataItemType);
        }

        return providerSetting;
    }

    /**
     * Rebuilds a semicolon-separated connection string from the reply's workspaceConnInfo, with
     * the keys in a fixed order: server, username, password, type, database, name, driver. For
     * example: "server=h;username=u;password=p;type=t;database=d;name=n;driver=x". A null field is
     * appended as the text "null" by StringBuilder, and driver has no trailing semicolon.
     */
    public String getWorkspacePathInfo(RemoteIserverResponseInfo iserverResponseInfo) {
        StringBuilder workspaceConnInfo = new StringBuilder("");
        JSONObject jsonResponse = null;
        try {
            jsonResponse = JSON.parseObject(iserverResponseInfo.getResponseEntity());
            // workspaceConnInfo is re-serialised with toString and parsed into
            // WorkspaceConnectionInfo. A missing key makes toString throw, which the catch below
            // wraps.
            WorkspaceConnectionInfo connectionInfo = JSON.parseObject(jsonResponse.get("workspaceConnInfo").toString(), WorkspaceConnectionInfo.class);
            workspaceConnInfo.append("server=").append(connectionInfo.server).append(";");
            workspaceConnInfo.append("username=").append(connectionInfo.username).append(";");
            workspaceConnInfo.append("password=").append(connectionInfo.password).append(";");
            workspaceConnInfo.append("type=").append(connectionInfo.type).append(";");
            workspaceConnInfo.append("database=").append(connectionInfo.database).append(";");
            workspaceConnInfo.append("name=").append(connectionInfo.name).append(";");
            workspaceConnInfo.append("driver=").append(connectionInfo.driver);
        } catch (Exception e) {
            throw new IllegalStateException(PARSING_RESPONSE_EXCEPTION, e);
        }
        return workspaceConnInfo.toString();
    }

    /**
     * Delegates with the "rest" interface name, so REST data services and WFS services differ only
     * in interfaceNames.
     */
    protected ComponentSetting newDataRestComponentSetting(String componentName, String providers, Map<String, Object> configParams) {
        return newDataRestComponentSetting(componentName, providers, REST_INTERFACE_NAME, configParams);

    }

    /**
     * Every data component built here gets a new DataConfig with editing enabled, is enabled, and
     * uses DataImpl. interfaceName is the only input that changes between REST and WFS components.
     */
    protected ComponentSetting newDataRestComponentSetting(String componentName, String providers, String interfaceName ,Map<String, Object> configParams) {
        ComponentSetting componentSetting = new ComponentSetting();
        DataConfig dataConfig = new DataConfig();
        dataConfig.setEditable(true);
        componentSetting.config = dataConfig;
        componentSetting.enabled = true;
        componentSetting.interfaceNames = interfaceName;
        componentSetting.providers = providers;
        componentSetting.name = componentName;
        componentSetting.type = DataImpl.class.getName();
        return componentSetting;
    }

    /**
     * Delegates with the "rest" interface name; the OGC and vector tile map components call
     * newMapComponentSetting directly with their own names.
     */
    protected ComponentSetting newMapRestComponentSetting(String componentName, String providers, Map<String, Object> configParams) {
        return newMapComponentSetting(componentName, providers, REST_INTERFACE_NAME, configParams);
    }

    /**
     * Enabled map component backed by MapImpl. The config is assigned only from a non-null
     * COMPONENT_CONFIG entry in configParams; otherwise this method leaves it unset.
     */
    protected ComponentSetting newMapComponentSetting(String componentName, String providers, String interfaceName, Map<String, Object> configParams) {
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.enabled = true;
        componentSetting.interfaceNames = interfaceName;
        componentSetting.providers = providers;
        componentSetting.type = MapImpl.class.getName();
        componentSetting.name = componentName;
        if (configParams!=null && configParams.get(COMPONENT_CONFIG) != null) {
            componentSetting.config = configParams.get(COMPONENT_CONFIG);
        }

        return componentSetting;
    }

    /**
     * Enabled realspace component on the "rest" interface; no config object is assigned.
     */
    protected ComponentSetting newRealspaceRestComponentSetting(String componentName, String providers, Map<String, Object> configParams) {
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.enabled = true;
        componentSetting.interfaceNames = REST_INTERFACE_NAME;
        componentSetting.providers = providers;
        componentSetting.type = RealspaceImpl.class.getName();
        componentSetting.name = componentName;
        return componentSetting;
    }

    /**
     * Uses the restjsr interface name rather than rest, the same name used for vector tile map
     * components; no config object is assigned.
     */
    protected ComponentSetting newSpatialAnalystRestComponentSetting(String componentName, String providers, Map<String, Object> configParams) {
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.enabled = true;
        componentSetting.interfaceNames = RESTJSR_INTERFACE_NAME;
        componentSetting.providers = providers;
        componentSetting.type = SpatialAnalystImpl.class.getName();
        componentSetting.name = componentName;
        return componentSetting;
    }

    /**
     * Enabled transportation analyst component on the "rest" interface, backed by
     * TransportationAnalystImpl; no config object is assigned.
     */
    protected ComponentSetting newTransportationAnalystRestComponentSetting(String componentName, String providers, Map<String, Object> configParams) {
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.enabled = true;
        componentSetting.interfaceNames = REST_INTERFACE_NAME;
        componentSetting.providers = providers;
        componentSetting.type = TransportationAnalystImpl.class.getName();
        componentSetting.name = componentName;
        return componentSetting;
    }

    /**
     * Enabled 3D network analyst component on the "rest" interface, backed by
     * NetworkAnalyst3DImpl; no config object is assigned.
     */
    protected ComponentSetting newNetworkAnalyst3DRestComponentSetting(String componentName, String providers, Map<String, Object> configParams) {
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.enabled = true;
        componentSetting.interfaceNames = REST_INTERFACE_NAME;
        componentSetting.providers = providers;
        componentSetting.type = NetworkAnalyst3DImpl.class.getName();
        componentSetting.name = componentName;
        return componentSetting;
    }

    /**
     * Maps a service type to a component builder. OGC types use the lower-cased toString() of the
     * constant as their interface name. A service type with no branch leaves the result null;
     * applyInstanceCount skips a null result, and the null is returned to the caller.
     */
    public  ComponentSetting createComponentSetting(DataServiceType dataServiceType, String componentName, String providers, Map<String, Object> configParams){
        ComponentSetting componentSetting = null;
        if (DataServiceType.RESTMAP == dataServiceType) {
            componentSetting = this.newMapRestComponentSetting(componentName, providers, configParams);
        } else if (DataServiceType.RESTDATA == dataServiceType) {
            componentSetting = this.newDataRestComponentSetting(componentName, providers, configParams);
        } else if (DataServiceType.RESTREALSPACE == dataServiceType) {
            componentSetting = this.newRealspaceRestComponentSetting(componentName, providers, configParams);
        }else if (DataServiceType.RESTSPATIALANALYST == dataServiceType) {
            componentSetting = this.newSpatialAnalystRestComponentSetting(componentName, providers, configParams);
        } else if (DataServiceType.WMS111 == dataServiceType || DataServiceType.WMS130 == dataServiceType || DataServiceType.WMTS100 == dataServiceType || DataServiceType.WMTSCHINA == dataServiceType) {
            String interfaceName = dataServiceType.toString().toLowerCase();
            if (DataServiceType.WMTSCHINA == dataServiceType) {
                // WMTSCHINA gets a fixed hyphenated name instead of its lower-cased constant form.
                interfaceName = "wmts-china";
            }
            componentSetting = this.newMapComponentSetting(componentName, providers, interfaceName, configParams);

        } else if (DataServiceType.WFS100 == dataServiceType || DataServiceType.WFS200 == dataServiceType) {
            String interfaceName = dataServiceType.toString().toLowerCase();
            // WFS services are data components, not map components, so they share DataImpl and an
            // editable DataConfig with RESTDATA.
            componentSetting = this.newDataRestComponentSetting(componentName, providers, interfaceName, configParams);
        } else if (DataServiceType.RESTJSR_VECTORTILE == dataServiceType) {
            // Vector tile services are map components on the restjsr interface, and they also read
            // COMPONENT_CONFIG from configParams.
            componentSetting = this.newMapComponentSetting(componentName, providers, RESTJSR_INTERFACE_NAME, configParams);
        } else if (DataServiceType.RESTTRANSPORTATIONANALYST == dataServiceType) {
            componentSetting = this.newTransportationAnalystRestComponentSetting(componentName, providers, configParams);
        } else if (DataServiceType.REST_NETWORKANALYST3D == dataServiceType) {
            componentSetting = this.newNetworkAnalyst3DRestComponentSetting(componentName, providers, configParams);
        }

        // Runs after the dispatch so that every component type gets the same instance-count
        // handling from configParams.
        applyInstanceCount(componentSetting, configParams);
        return componentSetting;
    }

    /**
     * A null component, or a null or empty configParams, leaves instanceCount untouched. A
     * non-empty map sets it from an Integer under "instanceCount" and otherwise to 1. So
     * {instanceCount: 4} gives 4, while {instanceCount: "4"} or {componentConfig: x} gives 1.
     */
    private void applyInstanceCount(ComponentSetting componentSetting, Map<String, Object> configParams) {
        if(componentSetting == null) {
            return;
        }
        if(CollectionUtils.isEmpty(configParams)) {
            return;
        }
        Object instanceCount = configParams.get(CONFIG_INSTANCE_COUNT_NAME);
        if (instanceCount != null && instanceCount instanceof Integer) {
            componentSetting.instanceCount = (Integer) instanceCount;
        } else {
            componentSetting.instanceCount = 1;
        }
    }

    /**
     * True only for WORKSPACE and DB_WORKSPACE. The builders use it to send workspace-backed items
     * down the path that uses a workspace path or connection string. A new list is built on each
     * test call.
     */
    Predicate<DataItem.DataItemType> workspaceTypeFilter = (dataItemType) -> Arrays.asList(DataItem.DataItemType.WORKSPACE, DataItem.DataItemType.DB_WORKSPACE).contains(dataItemType);

    /**
     * 根据远程返回的瓦片信息创建 MongoDB 瓦片提供者配置
     */
    private ProviderSetting newMongoDBTileProviderSetting(String dataId, String dataUrl, RemoteIserverMessenger remoteIserverMessenger) {
        // The GET goes to dataUrl itself rather than to a separate datasource URL. Server
        // addresses and database come from tileSourceInfo, the tileset name from the top level of
        // the reply, and the map name from metaData. Unlike the other response readers, this one
        // does not wrap parse failures in IllegalStateException.
        RemoteIserverResponseInfo iserverResponseInfo = remoteIserverMessenger.execute(dataUrl, null, "GET");
        JSONObject jsonObject = JSON.parseObject(iserverResponseInfo.getResponseEntity());
        MongoDBTilesourceInfo mongoDBTilesourceInfo = JSON.parseObject(jsonObject.getString("tileSourceInfo"),MongoDBTilesourceInfo.class);
        ImageMetaData metaData = JSON.parseObject(jsonObject.getString("metaData"), ImageMetaData.class);
        MongoDBTileProviderSetting providerSetting = new MongoDBTileProviderSetting();
        providerSetting.serverAdresses=mongoDBTilesourceInfo.serverAdresses;
        providerSetting.database=mongoDBTilesourceInfo.database;
        providerSetting.tilesetName=jsonObject.getString("tilesetName");
        providerSetting.mapName=metaData.mapName;
        return createProviderSetting(providerSetting,dataId,MongoDBTileProvider.class);
    }
    /**
     * Map service types, including the WMS, WMTS and vector tile types, share
     * newMapProviderSetting, and data and WFS types share newDataProviderSetting. A service type
     * not listed returns null, whereas an unsupported item type throws from the chosen builder.
     */
    public ProviderSetting createProviderSetting(DataServiceType dataServiceType, String dataId, String dataUrl, DataItem.DataItemType dataItemType,
            Map<String, Object> settingParams) {
        ProviderSetting providerSetting = null;
        switch (dataServiceType) {
            case RESTMAP:
            case WMS111:
            case WMS130:
            case WMTS100:
            case WMTSCHINA:
            case RESTJSR_VECTORTILE:
                providerSetting = newMapProviderSetting(dataId, dataUrl, dataItemType, settingParams);
                break;
            case RESTDATA:
            case WFS100:
            case WFS200:
            	providerSetting = newDataProviderSetting(dataId, dataUrl, dataItemType, settingParams);
                break;
            case RESTREALSPACE:
                providerSetting = newRealspaceProviderSetting(dataId, dataUrl, dataItemType);
                break;
            case RESTSPATIALANALYST:
                providerSetting = newSpatialAnalystProviderSetting(dataId, dataUrl, dataItemType, settingParams);
                break;
            case RESTTRANSPORTATIONANALYST:
                providerSetting = newTransportationAnalystProviderSetting(dataId, dataUrl, dataItemType, settingParams);
                break;
            case REST_NETWORKANALYST3D:
                providerSetting = newNetworkAnalyst3DProviderSetting(dataId, dataUrl, dataItemType, settingParams);
                break;
            default:
                break;
        }
        return providerSetting;
    }
    
    /**
     * Only RESTMAP, RESTDATA and RESTSPATIALANALYST are handled. Any other service type returns
     * null without a remote call; each handled branch issues its own GET to datasouceUrl.
     */
    public ProviderSetting createRelationshipProviderSetting(DataServiceType dataServiceType, String dataId, String dataUrl, DataItem.DataItemType dataItemType,
            Map<String, Object> settingParams, String datasouceUrl, RemoteIserverMessenger remoteIserverMessenger) {
        ProviderSetting providerSetting = null;
        if (DataServiceType.RESTMAP == dataServiceType) {
            providerSetting = newRelationshipMapProviderSetting(dataId, dataUrl, dataItemType, datasouceUrl, remoteIserverMessenger);
        }else if (DataServiceType.RESTDATA == dataServiceType) {
        	providerSetting = newRelationshipDataProviderSetting(dataId, dataUrl, dataItemType, datasouceUrl, remoteIserverMessenger);
        }else if (DataServiceType.RESTSPATIALANALYST == dataServiceType) {
        	providerSetting = newRelationshipSpatialAnalystProviderSetting(dataId, dataUrl, dataItemType, datasouceUrl, remoteIserverMessenger);
        }
        return providerSetting;
    }

    /**
     * Only RESTMAP is handled; any other service type returns null without calling the remote
     * messenger.
     */
    public ProviderSetting createTileProviderSetting(DataServiceType dataServiceType, DataItem.DataItemType itemType, String dataId, String dataUrl, RemoteIserverMessenger remoteIserverMessenger) {
        ProviderSetting providerSetting = null;
        if (DataServiceType.RESTMAP.equals(dataServiceType)) {
            providerSetting = newTileMapProviderSetting(itemType, dataId, dataUrl, remoteIserverMessenger);
        }
        return providerSetting;
    }

    /**
     * In this tile path an SMTILES item is built as a MongoDB tile provider from the remote reply,
     * not as the file-based SMTilesMapProvider chosen by newMapProviderSetting. Every other item
     * type throws.
     */
    public ProviderSetting newTileMapProviderSetting(DataItem.DataItemType itemType, String dataId, String dataUrl, RemoteIserverMessenger remoteIserverMessenger) {
        ProviderSetting providerSetting;
        switch (itemType) {
            case SMTILES:
                providerSetting = newMongoDBTileProviderSetting(dataId, dataUrl, remoteIserverMessenger);
                break;
            default:
                throw new IllegalStateException(UNSUPPORTED_DATAITEMTYPE + itemType);
        }
        return providerSetting;
    }
}
