/*
 * Answers DataProvider queries for one directory of shapefiles by reading each dataset fully into
 * memory on first use and filtering that list in Java. Every query goes through shapeFile, which
 * checks the datasource name, resolves the dataset file and returns a cached ShapeFile that is
 * parsed again when the .shp modification time changes. query then applies a spatial predicate, an
 * optional ECQL attribute filter and the maxFeatures cap; page slices the matches, and toFeatures
 * converts them to Feature objects with string field values. All editing and statistics methods
 * throw UnsupportedOperationException.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.ModelingByRulesPostParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.resource.ARMPResource;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.filter.text.ecql.ECQL;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Polygonal;
import org.locationtech.jts.geom.Puntal;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.filter.Filter;
import org.slf4j.cal10n.LocLogger;

/**
 * 只读的 Shapefile 目录数据服务提供者：目录（{@link ShapeFileDataProviderSetting#getShpDir()}）是一个数据源，以目录名为数据源名；
 * 其中每个 .shp 文件是一个数据集，以文件名（不含扩展名）为数据集名。属性表按配置的字符集解码，要素 ID 为记录号（从 1 起）。
 * 属性过滤条件是 SQL 的 where 子句（比较、LIKE、IS NULL、AND/OR/NOT）。
 */
public class ShapeFileDataProvider implements DataProvider, ProviderContextAware {

    private static final ResourceManager message = new TypedResourceManager<>(ARMPResource.class);

    private static final LocLogger logger = LogUtil.getLocLogger(ShapeFileDataProvider.class, message);

    private static final String SHP_SUFFIX = ".shp";

    /**
     * The filter text "1=1", compared after removing spaces, means no attribute filter.
     */
    private static final String SELECT_ALL = "1=1";

    private File shpDir;

    /**
     * Used to decode the attribute table when the setting names no charset.
     */
    private Charset charset = StandardCharsets.ISO_8859_1;

    private String datasourceName;

    /**
     * Upper bound on the matches query collects; the package-private constructor leaves it at
     * Integer.MAX_VALUE, and only setProviderContext reads it from the setting.
     */
    private int maxFeatures = Integer.MAX_VALUE;

    /**
     * Parsed datasets keyed by the dataset name exactly as the caller passed it, so two spellings
     * that resolve to the same file are cached separately.
     */
    private final Map<String, ShapeFile> shapeFiles = new ConcurrentHashMap<>();

    public ShapeFileDataProvider() {
    }

    /**
     * 供地图提供者读同一目录。
     */
    ShapeFileDataProvider(String shpDir, String charset) {
        // Leaves maxFeatures at Integer.MAX_VALUE, so queries through this instance are not
        // capped.
        init(shpDir, charset);
    }

    @Override
    public void setProviderContext(ProviderContext providerContext) {
        ShapeFileDataProviderSetting setting = providerContext.getConfig(ShapeFileDataProviderSetting.class);
        // A null setting is reported as an invalid config type.
        if (setting == null) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.INVALID_CONFIG_TYPE));
        }
        // init runs before maxFeatures is set, so a bad directory or charset fails without
        // changing the cap.
        init(setting.getShpDir(), setting.getCharset());
        this.maxFeatures = setting.getMaxFeatures();
    }

    private void init(String dir, String charsetName) {
        // The directory is checked once here; files that vanish later show up only as missing
        // datasets.
        if (StringUtils.isBlank(dir) || !new File(dir).isDirectory()) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.FILE_NOT_FOUND) + ": " + dir);
        }
        this.shpDir = new File(dir);
        // Only the last path element is used: directory "data/roads" gives datasource name
        // "roads".
        this.datasourceName = shpDir.getAbsoluteFile().getName();
        if (StringUtils.isNotBlank(charsetName)) {
            // An unknown charset name makes Charset.forName throw, so configuration fails instead
            // of keeping ISO-8859-1.
            this.charset = Charset.forName(charsetName);
        }
    }

    String getDatasourceName() {
        return datasourceName;
    }

    // ---------------------------------------------------------------- 数据源与数据集信息

    @Override
    public List<DatasourceInfo> getDatasourceInfos() {
        List<DatasourceInfo> result = new ArrayList<>();
        // A single entry, since the provider serves exactly one datasource.
        result.add(getDatasourceInfo(datasourceName));
        return result;
    }

    @Override
    public DatasourceInfo getDatasourceInfo(String name) {
        checkDatasource(name);
        DatasourceInfo info = new DatasourceInfo();
        info.name = datasourceName;
        info.engineType = EngineType.SHAPEFILE;
        info.description = shpDir.getAbsolutePath();
        List<String> names = getDatasetNames(name);
        if (!names.isEmpty()) {
            // The first dataset in sorted order supplies the datasource's coordinate system, which
            // loads that whole shapefile into the cache.
            info.prjCoordSys = shapeFile(names.get(0)).prjCoordSys;
        }
        return info;
    }

    @Override
    public List<String> getDatasetNames(String name) {
        checkDatasource(name);
        List<String> names = new ArrayList<>();
        // The suffix test ignores case, so "Roads.SHP" is listed as "Roads".
        File[] files = shpDir.listFiles((dir, fileName) -> StringUtils.endsWithIgnoreCase(fileName, SHP_SUFFIX));
        // listFiles returns null on an I/O error, which gives an empty list here.
        if (files != null) {
            for (File file : files) {
                names.add(file.getName().substring(0, file.getName().length() - SHP_SUFFIX.length()));
            }
        }
        // Natural String order makes the list, and the coordinate system chosen above, independent
        // of directory listing order.
        names.sort(null);
        return names;
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String name) {
        List<DatasetInfo> infos = new ArrayList<>();
        for (String datasetName : getDatasetNames(name)) {
            // Each call parses or reuses every dataset in the directory.
            infos.add(getDatasetInfo(name, datasetName));
        }
        return infos;
    }

    @Override
    public DatasetInfo getDatasetInfo(String name, String datasetName) {
        ShapeFile shapeFile = shapeFile(name, datasetName);
        DatasetInfo info = new DatasetInfo();
        info.name = datasetName;
        info.tableName = datasetName;
        info.dataSourceName = datasourceName;
        info.type = shapeFile.datasetType;
        info.prjCoordSys = shapeFile.prjCoordSys;
        info.bounds = shapeFile.bounds;
        // Always read-only, matching the unsupported editing methods below.
        info.isReadOnly = true;
        return info;
    }

    @Override
    public List<FieldInfo> getFieldInfos(String name, String datasetName) {
        return shapeFile(name, datasetName).fieldInfos();
    }

    @Override
    public boolean containsDataset(String name, String datasetName) {
        // Unlike shapeFile, this needs an exact match with a listed name, and a wrong datasource
        // gives false instead of an exception.
        return datasourceName.equals(name) && getDatasetNames(name).contains(datasetName);
    }

    @Override
    public List<DomainInfo> getDomainInfos(String name, String datasetName) {
        // Called only for its check of both names; the result is always an empty list.
        shapeFile(name, datasetName);
        return new ArrayList<>();
    }

    // ---------------------------------------------------------------- 要素查询

    @Override
    public List<Feature> getFeature(String name, String datasetName, int[] ids, String[] fields) {
        // startRecord 0 and expectCount -1 mean the whole result; see page.
        return getFeature(name, datasetName, ids, fields, 0, -1);
    }

    @Override
    public List<Feature> getFeature(String name, String datasetName, int[] ids, String[] fields, int startRecord,
            int expectCount) {
        ShapeFile shapeFile = shapeFile(name, datasetName);
        List<SimpleFeature> found = new ArrayList<>();
        // Ids are record numbers from 1; out-of-range ids are dropped silently, duplicates are
        // kept, and the result follows the order of ids rather than file order.
        for (int id : ids == null ? new int[0] : ids) {
            if (id >= 1 && id <= shapeFile.features.size()) {
                found.add(shapeFile.features.get(id - 1));
            }
        }
        return toFeatures(shapeFile, page(found, startRecord, expectCount), fields);
    }

    @Override
    public List<Feature> getFeature(String name, String datasetName, Rectangle2D queryBounds, String attributeFilter,
            String[] fields) {
        // No paging here; only the maxFeatures cap in query limits the result.
        return toFeatures(shapeFile(name, datasetName), query(name, datasetName, inBounds(queryBounds), attributeFilter), fields);
    }

    @Override
    public List<Feature> getFeature(String name, String datasetName, Geometry geometry, double distance,
            String attributeFilter, String[] fields) {
        return toFeatures(shapeFile(name, datasetName),
                query(name, datasetName, withinDistance(geometry, distance), attributeFilter), fields);
    }

    @Override
    public List<Feature> getFeature(String name, String datasetName, Geometry geometry,
            SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {
        return getFeature(name, datasetName, geometry, spatialQueryMode, attributeFilter, fields, 0, -1);
    }

    @Override
    public List<Feature> getFeature(String name, String datasetName, Geometry geometry,
            SpatialQueryMode spatialQueryMode, String attributeFilter, String[] returnFields, int startRecord,
            int expectCount) {
        // The spatial predicate is built before the lookup, so a null geometry fails even for an
        // unknown dataset.
        List<SimpleFeature> found = query(name, datasetName, spatial(geometry, spatialQueryMode), attributeFilter);
        return toFeatures(shapeFile(name, datasetName), page(found, startRecord, expectCount), returnFields);
    }

    @Override
    public List<Feature> getFeature(String name, QueryParameter param) {
        // -1 is passed on as totalRecord, meaning no total cap.
        return getFeature(name, param, -1);
    }

    @Override
    public List<Feature> getFeature(String name, QueryParameter param, int setting) {
        // The int argument is used as totalRecord.
        return getFeature(name, param, setting, 0, -1);
    }

    @Override
    public List<Feature> getFeature(String name, QueryParameter param, int totalRecord, int startRecord,
            int expectCount) {
        List<SimpleFeature> found = query(name, param);
        // The cap applies before paging: 50 matches, totalRecord 20, startRecord 15 and
        // expectCount 10 keep records 15 to 19, five features.
        if (totalRecord > 0 && found.size() > totalRecord) {
            found = found.subList(0, totalRecord);
        }
        // param.name holds the dataset name.
        return toFeatures(shapeFile(name, param.name), page(found, startRecord, expectCount), param.fields);
    }

    @Override
    public GetFeatureResult getFeature(GetFeatureParameters parameters) {
        String name = parameters.datasourceName;
        String datasetName = parameters.datasetName();
        List<SimpleFeature> found;
        switch (parameters.type) {
            case ID: {
                GetFeatureParameters.IDParameters idParameters = (GetFeatureParameters.IDParameters) parameters;
                int[] ids = idParameters.ids;
                // String ids are parsed only when no int ids are given; a non-numeric entry throws
                // NumberFormatException.
                if (ids == null && idParameters.sIds != null) {
                    ids = Arrays.stream(idParameters.sIds).mapToInt(Integer::parseInt).toArray();
                }
                ShapeFile shapeFile = shapeFile(name, datasetName);
                found = new ArrayList<>();
                for (int id : ids == null ? new int[0] : ids) {
                    if (id >= 1 && id <= shapeFile.features.size()) {
                        found.add(shapeFile.features.get(id - 1));
                    }
                }
                break;
            }
            case SQL:
                found = query(name, ((GetFeatureParameters.SQLParameters) parameters).queryParam);
                break;
            case BOUNDS: {
                GetFeatureParameters.BoundsParameters bounds = (GetFeatureParameters.BoundsParameters) parameters;
                found = query(name, datasetName, inBounds(bounds.bounds), bounds.attributeFilter);
                break;
            }
            case BUFFER: {
                GetFeatureParameters.BufferParameters buffer = (GetFeatureParameters.BufferParameters) parameters;
                found = query(name, datasetName, withinDistance(buffer.geometry, buffer.bufferDistance),
                        buffer.attributeFilter);
                break;
            }
            // Every other type is treated as a spatial query, so its parameters must be
            // SpatialParameters or the cast fails.
            default: {
                GetFeatureParameters.SpatialParameters spatial = (GetFeatureParameters.SpatialParameters) parameters;
                found = query(name, datasetName, spatial(spatial.geometry, spatial.spatialQueryMode),
                        spatial.attributeFilter);
                break;
            }
        }
        GetFeatureResult result = new GetFeatureResult();
        // totalCount counts matches after the maxFeatures cap but before fromIndex and toIndex
        // paging.
        result.totalCount = found.size();
        if (parameters.returnCountOnly) {
            result.features = new ArrayList<>();
            return result;
        }
        // A toIndex not above fromIndex means up to the end: found 100, fromIndex 10, toIndex 0
        // and maxFeatures 5 give to 15 and features 10 to 14.
        int to = parameters.toIndex > parameters.fromIndex ? parameters.toIndex : found.size();
        if (parameters.maxFeatures > 0) {
            to = Math.min(to, parameters.fromIndex + parameters.maxFeatures);
        }
        List<SimpleFeature> paged = page(found, parameters.fromIndex, to - parameters.fromIndex);
        List<Feature> features = toFeatures(shapeFile(name, datasetName), paged, parameters.fields);
        // Geometry is converted first and then cleared, so only the returned features lose it.
        if (!parameters.hasGeometry) {
            features.forEach(feature -> feature.geometry = null);
        }
        result.features = features;
        return result;
    }

    /**
     * SQL 查询：数据集名在 {@link QueryParameter#name} 中，可带 ids 与属性过滤条件。
     */
    List<SimpleFeature> query(String name, QueryParameter param) {
        if (param == null || StringUtils.isBlank(param.name)) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.PARAM_NULL));
        }
        Predicate<SimpleFeature> byIds = feature -> true;
        if (param.ids != null) {
            int[] ids = param.ids;
            // An empty ids array matches nothing, while null ids match every feature.
            byIds = feature -> ArrayUtils.contains(ids, idOf(feature));
        }
        return query(name, param.name, byIds, param.attributeFilter);
    }

    List<SimpleFeature> query(String name, String datasetName, Predicate<SimpleFeature> spatialFilter,
            String attributeFilter) {
        ShapeFile shapeFile = shapeFile(name, datasetName);
        Filter filter = attributeFilter(attributeFilter);
        List<SimpleFeature> result = new ArrayList<>();
        for (SimpleFeature feature : shapeFile.features) {
            // The cap is checked before each test, so scanning stops once maxFeatures matches are
            // collected and later records are never examined.
            if (result.size() >= maxFeatures) {
                break;
            }
            // The spatial predicate runs first; the attribute filter is evaluated only on features
            // it accepts.
            if (spatialFilter.test(feature) && (filter == null || filter.evaluate(feature))) {
                result.add(feature);
            }
        }
        return result;
    }

    private static Filter attributeFilter(String attributeFilter) {
        // Blank text, or "1=1" in any spacing such as "1 = 1", returns null, which query treats as
        // no filter.
        if (StringUtils.isBlank(attributeFilter) || SELECT_ALL.equals(attributeFilter.replace(" ", ""))) {
            return null;
        }
        try {
            // Parsed again on every query; a parse error becomes IllegalArgumentException carrying
            // the filter text.
            return ECQL.toFilter(attributeFilter);
        } catch (CQLException e) {
            throw new IllegalArgumentException("invalid attribute filter \"" + attributeFilter + "\": " + e.getMessage(), e);
        }
    }

    static Predicate<SimpleFeature> inBounds(Rectangle2D bounds) {
        // Null bounds match every feature, including those without geometry.
        if (bounds == null) {
            return feature -> true;
        }
        // JTS Envelope takes x1, x2, y1, y2, so the corners are passed as left x, right x, bottom
        // y, top y.
        Envelope envelope = new Envelope(bounds.leftBottom.x, bounds.rightTop.x, bounds.leftBottom.y, bounds.rightTop.y);
        org.locationtech.jts.geom.Geometry box = new org.locationtech.jts.geom.GeometryFactory().toGeometry(envelope);
        return feature -> {
            org.locationtech.jts.geom.Geometry geometry = jts(feature);
            // The envelope test rejects distant features before the exact geometry intersection
            // runs; features without geometry never match.
            return geometry != null && envelope.intersects(geometry.getEnvelopeInternal()) && box.intersects(geometry);
        };
    }

    static Predicate<SimpleFeature> withinDistance(Geometry geometry, double distance) {
        // The query geometry is converted once, when the predicate is built, and a null geometry
        // throws right away.
        org.locationtech.jts.geom.Geometry target = toJts(geometry);
        return feature -> {
            org.locationtech.jts.geom.Geometry value = jts(feature);
            // Distance is measured in the data's coordinate units; features without geometry never
            // match.
            return value != null && value.isWithinDistance(target, distance);
        };
    }

    static Predicate<SimpleFeature> spatial(Geometry geometry, SpatialQueryMode mode) {
        org.locationtech.jts.geom.Geometry target = toJts(geometry);
        // A null mode falls back to INTERSECT.
        SpatialQueryMode queryMode = mode == null ? SpatialQueryMode.INTERSECT : mode;
        return feature -> {
            org.locationtech.jts.geom.Geometry value = jts(feature);
            // Features without geometry never match, even under NONE.
            if (value == null) {
                return false;
            }
            switch (queryMode) {
                case NONE:
                    return true;
                case IDENTITY:
                case EQUALS:
                    // IDENTITY and EQUALS both use topological equality, so vertex order and
                    // repeated points do not matter.
                    return value.equalsTopo(target);
                case DISJOINT:
                    return value.disjoint(target);
                case TOUCH:
                    return value.touches(target);
                case OVERLAP:
                    return value.overlaps(target);
                case CROSS:
                    return value.crosses(target);
                case WITHIN:
                    return value.within(target);
                case CONTAIN:
                    return value.contains(target);
                case INNERINTERSECT:
                    // The DE-9IM pattern "T********" requires only that the two interiors
                    // intersect.
                    return value.relate(target, "T********");
                default:
                    // INTERSECT and any mode not listed use plain intersection.
                    return value.intersects(target);
            }
        };
    }

    private static org.locationtech.jts.geom.Geometry toJts(Geometry geometry) {
        if (geometry == null) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.PARAM_NULL));
        }
        return GeoPackageGeometryConversion.getJtsGeometry(geometry);
    }

    private static org.locationtech.jts.geom.Geometry jts(SimpleFeature feature) {
        Object geometry = feature.getDefaultGeometry();
        // A null or non-JTS default geometry counts as no geometry.
        return geometry instanceof org.locationtech.jts.geom.Geometry ? (org.locationtech.jts.geom.Geometry) geometry : null;
    }

    private static <T> List<T> page(List<T> list, int startRecord, int expectCount) {
        // Start is clamped into 0..size: with size 10, start 8 and count 5 give 8 to 10, start -3
        // gives 0, and a negative count runs to the end; the long sum keeps a count near
        // Integer.MAX_VALUE from overflowing.
        int from = Math.max(0, Math.min(startRecord, list.size()));
        int to = expectCount < 0 ? list.size() : (int) Math.min((long) from + expectCount, list.size());
        // Returns a subList view of the given list, not a copy.
        return list.subList(from, to);
    }

    /** 要素 ID 是记录号，即 GeoTools 要素 ID "数据集名.n" 中的 n。 */
    static int idOf(SimpleFeature feature) {
        // "roads.17" gives 17; an ID with no number after the last dot throws
        // NumberFormatException.
        return Integer.parseInt(StringUtils.substringAfterLast(feature.getID(), "."));
    }

    /** 要返回的字段：未指定时为全部字段，否则为指定的（不分大小写）中存在的字段。 */
    static List<String> selectFields(ShapeFile shapeFile, String[] fields) {
        List<String> names = new ArrayList<>();
        if (ArrayUtils.isEmpty(fields)) {
            names.addAll(shapeFile.fieldNames);
        } else {
            for (String field : fields) {
                for (String fieldName : shapeFile.fieldNames) {
                    // Output follows the requested order but uses the actual field spelling;
                    // unknown names are ignored and repeats appear once: fields
                    // {"NAME","name","x"} with field Name give [Name].
                    if (fieldName.equalsIgnoreCase(field) && !names.contains(fieldName)) {
                        names.add(fieldName);
                    }
                }
            }
        }
        return names;
    }

    List<Feature> toFeatures(ShapeFile shapeFile, List<SimpleFeature> features, String[] fields) {
        List<String> names = selectFields(shapeFile, fields);
        List<Feature> result = new ArrayList<>();
        for (SimpleFeature simpleFeature : features) {
            Feature feature = new Feature();
            // The ID is the record number from idOf, not a column value.
            feature.setID(idOf(simpleFeature));
            feature.fieldNames = names.toArray(new String[0]);
            feature.fieldValues = new String[names.size()];
            for (int i = 0; i < names.size(); i++) {
                Object value = simpleFeature.getAttribute(names.get(i));
                // Dates are formatted as yyyy-MM-dd, dropping any time part; other values use
                // String.valueOf and nulls stay null.
                feature.fieldValues[i] = value == null ? null
                        : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value) : String.valueOf(value);
            }
            org.locationtech.jts.geom.Geometry geometry = jts(simpleFeature);
            if (geometry != null) {
                // Only features with a JTS geometry get one; the rest keep the Feature's unset
                // geometry.
                feature.geometry = GeoPackageGeometryConversion.getGeometry(geometry);
            }
            result.add(feature);
        }
        return result;
    }

    // ---------------------------------------------------------------- 读 Shapefile

    private void checkDatasource(String name) {
        // The name is compared exactly with the directory's name, and a null name also fails.
        if (!datasourceName.equals(name)) {
            throw new IllegalArgumentException("datasource \"" + name + "\" does not exist; this provider serves \""
                    + datasourceName + "\"");
        }
    }

    ShapeFile shapeFile(String name, String datasetName) {
        checkDatasource(name);
        return shapeFile(datasetName);
    }

    /**
     * 读出并缓存数据集的全部要素；文件修改后重读。
     */
    ShapeFile shapeFile(String datasetName) {
        // A null dataset name skips the lookup and is rejected below.
        File file = datasetName == null ? null : new File(shpDir, datasetName + SHP_SUFFIX);
        if (file != null && !file.isFile()) {
            // If the exact file is missing, a file with the same base name and a suffix in any
            // case is used, so "roads" finds "roads.SHP"; the base name must still match in case.
            File[] matches = shpDir.listFiles((dir, fileName) -> fileName.length() == datasetName.length() + SHP_SUFFIX.length()
                    && fileName.startsWith(datasetName) && StringUtils.endsWithIgnoreCase(fileName, SHP_SUFFIX));
            if (matches != null && matches.length > 0) {
                file = matches[0];
            }
        }
        // The parent check rejects names that resolve to a file in another directory, such as
        // names containing a path separator.
        if (file == null || !file.isFile() || !file.getParentFile().equals(shpDir)) {
            throw new IllegalArgumentException("dataset \"" + datasetName + "\" does not exist in datasource \""
                    + datasourceName + "\"");
        }
        ShapeFile cached = shapeFiles.get(datasetName);
        // The cached entry is reused only while the .shp modification time is unchanged; an edited
        // file is parsed again on the next call.
        if (cached != null && cached.lastModified == file.lastModified()) {
            return cached;
        }
        try {
            ShapeFile shapeFile = new ShapeFile(file, charset);
            // Callers that miss the cache at the same time each parse the file, and the last put
            // replaces the entry.
            shapeFiles.put(datasetName, shapeFile);
            return shapeFile;
        } catch (IOException e) {
            logger.warn(message.getMessage(ARMPResource.READ_IO_EXCEPTION), e);
            // The IOException is logged and rethrown unchecked with the file named.
            throw new IllegalStateException("cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    /** 一个 .shp 文件的要素与结构。 */
    static final class ShapeFile {
        /**
         * Modification time of the .shp when it was read; shapeFile compares it to decide whether
         * to reuse this object.
         */
        final long lastModified;
        final SimpleFeatureType schema;
        /**
         * All records in file order, so index i holds record number i + 1.
         */
        final List<SimpleFeature> features = new ArrayList<>();
        final List<String> fieldNames = new ArrayList<>();
        /**
         * Attribute type by field name, compared without case.
         */
        final Map<String, Class<?>> fieldBindings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final DatasetType datasetType;
        final Rectangle2D bounds;
        final PrjCoordSys prjCoordSys;

        ShapeFile(File file, Charset charset) throws IOException {
            this.lastModified = file.lastModified();
            ShapefileDataStore store = new ShapefileDataStore(file);
            // The charset is set before any feature is read, so the attribute table is decoded
            // with it.
            store.setCharset(charset);
            try {
                schema = store.getFeatureSource().getSchema();
                try (SimpleFeatureIterator iterator = store.getFeatureSource().getFeatures().features()) {
                    while (iterator.hasNext()) {
                        features.add(iterator.next());
                    }
                }
            } finally {
                // The store is released even when reading fails; the constructor then throws and
                // nothing is cached.
                store.dispose();
            }
            String geometryName = schema.getGeometryDescriptor() == null ? null : schema.getGeometryDescriptor().getLocalName();
            for (AttributeDescriptor descriptor : schema.getAttributeDescriptors()) {
                // The geometry attribute is left out, so fieldNames holds only attribute columns.
                if (!descriptor.getLocalName().equals(geometryName)) {
                    fieldNames.add(descriptor.getLocalName());
                    fieldBindings.put(descriptor.getLocalName(), descriptor.getType().getBinding());
                }
            }
            Class<?> binding = schema.getGeometryDescriptor() == null ? null : schema.getGeometryDescriptor().getBinding();
            // Puntal covers Point and MultiPoint, Polygonal covers Polygon and MultiPolygon, and
            // Lineal covers line types; a generic Geometry binding or no geometry gives UNDEFINED.
            if (binding != null && Puntal.class.isAssignableFrom(binding)) {
                datasetType = DatasetType.POINT;
            } else if (binding != null && Polygonal.class.isAssignableFrom(binding)) {
                datasetType = DatasetType.REGION;
            } else if (binding != null && org.locationtech.jts.geom.Lineal.class.isAssignableFrom(binding)) {
                datasetType = DatasetType.LINE;
            } else {
                datasetType = DatasetType.UNDEFINED;
            }
            Envelope envelope = new Envelope();
            for (SimpleFeature feature : features) {
                org.locationtech.jts.geom.Geometry geometry = jts(feature);
                if (geometry != null) {
                    envelope.expandToInclude(geometry.getEnvelopeInternal());
                }
            }
            // Bounds are the union of all feature envelopes; with no geometries the envelope stays
            // null and bounds is null.
            bounds = envelope.isNull() ? null
                    : new Rectangle2D(envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY());
            prjCoordSys = readPrj(file);
        }

        private static PrjCoordSys readPrj(File shp) {
            String path = shp.getPath();
            // The .prj path replaces the four-character suffix, whatever its case, and ".prj" is
            // tried before ".PRJ".
            File prj = new File(path.substring(0, path.length() - SHP_SUFFIX.length()) + ".prj");
            if (!prj.isFile()) {
                prj = new File(path.substring(0, path.length() - SHP_SUFFIX.length()) + ".PRJ");
            }
            if (!prj.isFile()) {
                return null;
            }
            try {
                // The file is read as UTF-8, trimmed and parsed as WKT; any read or parse failure
                // is logged at debug level and gives a null coordinate system.
                return PrjCoordSysConversionTool.parseWKT(new String(Files.readAllBytes(prj.toPath()), StandardCharsets.UTF_8).trim());
            } catch (IOException | RuntimeException e) {
                logger.debug("cannot read " + prj + ": " + e.getMessage());
                return null;
            }
        }

        List<FieldInfo> fieldInfos() {
            List<FieldInfo> infos = new ArrayList<>();
            for (String fieldName : fieldNames) {
                FieldInfo info = new FieldInfo();
                info.name = fieldName;
                info.caption = fieldName;
                info.type = fieldType(fieldBindings.get(fieldName));
                info.isZeroLengthAllowed = true;
                infos.add(info);
            }
            return infos;
        }

        private static FieldType fieldType(Class<?> binding) {
            if (Integer.class.equals(binding)) {
                return FieldType.INT32;
            } else if (Long.class.equals(binding)) {
                return FieldType.INT64;
            } else if (Double.class.equals(binding)) {
                return FieldType.DOUBLE;
            } else if (Boolean.class.equals(binding)) {
                return FieldType.BOOLEAN;
            } else if (Date.class.equals(binding)) {
                return FieldType.DATETIME;
            }
            // String and any other binding, including null, fall back to WTEXT.
            return FieldType.WTEXT;
        }
    }

    // ---------------------------------------------------------------- 只读：编辑与统计不受支持

    @Override
    public boolean createDataset(String name, DatasetInfo setting) {
        // Each editing and statistics method in this block throws UnsupportedOperationException
        // without a message and before reading its arguments, so even an unknown datasource name
        // gives this exception rather than IllegalArgumentException.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean deleteDataset(String name, String datasetName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean renameDataset(String name, String dataset, String newDatasetName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDataset, String dstDatasourceName, String dstDataset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EditResult addFeatures(String name, String datasetName, List<Feature> features) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EditResult deleteFeatures(String name, String datasetName, int[] ids) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EditResult deleteFeatures(String name, QueryParameter param) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EditResult updateFeatures(String name, String datasetName, List<Feature> features) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean clearFeatures(String name, String datasetName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateDatasourceInfo(String name, DatasourceInfo datasourceInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateDatasetInfo(String name, String datasetName, DatasetInfo datasetInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateFieldInfos(String name, String datasetName, List<FieldInfo> fieldInfos) {
        throw new UnsupportedOperationException();
    }

    @Override
    public double statistic(String name, String datasetName, int fieldIndex, StatisticMode statisticMode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public double statistic(String name, String datasetName, String fieldName, StatisticMode statisticMode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EditResult modelingByRules(String name, String datasetName, List<ModelingByRulesPostParameter> param) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean updateModelTextures(String name, String datasetName, String modelExpression,
            List<String> textureNames, List<byte[]> textures) {
        throw new UnsupportedOperationException();
    }
}
