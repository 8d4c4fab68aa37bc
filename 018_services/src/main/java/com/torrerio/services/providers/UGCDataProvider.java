/*
 * Implements the data service over engine datasources: a workspace opened through
 * WorkspaceContainer, datasources listed in the setting, or both. The lifecycle is
 * setProviderContext (stores the setting), then validate (opens the workspace and the listed
 * datasources, with licence checks), then the data calls, then dispose (returns the workspace
 * reference and closes the listed datasources). Every dataset call resolves its datasource through
 * findDatasource, which tries the listed map before the workspace, and many calls go through
 * vector(), which also applies the include list for each datasource. Queries build an engine
 * QueryParameter or a buffer query, and page() turns the resulting recordset into Features. Edits
 * open dynamic recordsets and dispose them in finally blocks.
 */
package com.torrerio.services.providers;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.GeoModel3D;
import com.torrerio.data.Material3D;
import com.torrerio.data.Model;
import com.torrerio.data.Recordset;
import com.torrerio.data.Skeleton;
import com.torrerio.data.SkeletonID;
import com.torrerio.data.TextureData;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.ModelingByRulesPostParameter;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.spi.ConfigValidatable;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.util.CommontypesConversion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于工作空间（或一组数据源）的数据服务提供者：参数经 CommontypesConversion 转为引擎类型，调用引擎的数据接口，结果再转回服务类型。
 */
public class UGCDataProvider implements DataProvider, ProviderContextAware, ConfigValidatable, Disposable {

    /**
     * Stays null until setProviderContext runs, and validate refuses to open anything while it is
     * null.
     */
    private UGCDataProviderSetting setting;

    /**
     * Null when only listed datasources are configured; otherwise it holds a reference registered
     * under this provider, which release hands back.
     */
    private Workspace workspace;

    /** 配置中单独列出的数据源（不经工作空间打开），按名称。 */
    private final Map<String, Datasource> listedDatasources = new LinkedHashMap<String, Datasource>();

    /** 列出的数据源中只提供的数据集，按数据源名称。 */
    private final Map<String, List<String>> includedDatasets = new HashMap<String, List<String>>();

    @Override
    public void setProviderContext(ProviderContext context) {
        // Only stores the config; nothing is opened until validate runs.
        this.setting = context.getConfig(UGCDataProviderSetting.class);
    }

    /**
     * 打开工作空间或配置的数据源；没有许可时以许可的拒绝信息失败。
     */
    @Override
    public void validate() throws InvalidConfigException {
        if (setting == null) {
            throw new InvalidConfigException("UGCDataProviderSetting is missing");
        }
        // The workspace is opened when a path is given, or when there is no datasource list at
        // all. With neither, openWorkspace fails with "workspacePath is empty". With only a
        // datasource list, workspace stays null.
        if (StringUtils.isNotBlank(setting.getWorkspacePath()) || setting.getDatasourceInfos() == null) {
            workspace = openWorkspace(setting.getWorkspacePath(), this);
        }
        // This runs after the workspace step, so both kinds of source can be open at the same
        // time; a null or empty list returns at once.
        openListedDatasources(setting.getDatasourceInfos(), listedDatasources, includedDatasets);
    }

    /**
     * 经 WorkspaceContainer（其中的许可检查）打开工作空间；许可的拒绝（InvalidLicenseException）和找不到的文件作为配置错误报出，不中断其他服务的启动。
     */
    static Workspace openWorkspace(String workspacePath, Object reference) throws InvalidConfigException {
        if (StringUtils.isBlank(workspacePath)) {
            throw new InvalidConfigException("workspacePath is empty");
        }
        Workspace opened;
        try {
            // The reference object identifies the holder, and release must later pass the same
            // object. All three exception types become InvalidConfigException with their original
            // message and cause.
            opened = WorkspaceContainer.get(WorkspaceConnectionInfo.parse(workspacePath), reference);
        } catch (InvalidLicenseException | InvalidWorkspaceException | IllegalArgumentException e) {
            throw new InvalidConfigException(e.getMessage(), e);
        }
        // A null result is reported as a licence refusal when the licence code is non-zero, and as
        // a plain open failure otherwise.
        if (opened == null) {
            throw new InvalidConfigException(LicenseChecker.getCode() != 0 ? licenseRefusal(workspacePath)
                    : "the workspace " + workspacePath + " does not open");
        }
        return opened;
    }

    static String licenseRefusal(String what) {
        // The text is built from the current licence state; for example, code 3 with message m for
        // "datasource a" gives "no valid licence (code 3, m): datasource a is not opened".
        return "no valid licence (code " + LicenseChecker.getCode() + ", " + LicenseChecker.getMessage() + "): " + what + " is not opened";
    }

    /**
     * 按连接信息打开配置中列出的数据源，同样先经过平台许可的检查；给出了所含数据集的，记下这些数据集名。
     */
    static void openListedDatasources(List<FilteredDatasourceInfo> infos, Map<String, Datasource> opened, Map<String, List<String>> included)
            throws InvalidConfigException {
        // Empty input also skips the licence check, so a setting that uses only a workspace never
        // reaches it.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        try {
            LicenseChecker.checkLicenseAndScheduleVerifyTask();
        } catch (InvalidLicenseException e) {
            throw new InvalidConfigException(e.getMessage(), e);
        }
        if (LicenseChecker.getCode() != 0) {
            // A non-zero code after the check refuses all listed datasources, but the message
            // names only the first one.
            throw new InvalidConfigException(licenseRefusal("datasource " + infos.get(0).datasourceName));
        }
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory();
        for (FilteredDatasourceInfo info : infos) {
            Datasource datasource = factory.openDatasource(info.connInfo);
            // A blank configured name falls back to the datasource alias, and a repeated name maps
            // to the datasource opened later.
            String name = StringUtils.defaultIfBlank(info.datasourceName, datasource.getAlias());
            opened.put(name, datasource);
            // A null list leaves the datasource unrestricted; checkIncluded also treats an empty
            // list as no restriction.
            if (info.includedDatasetNames != null) {
                included.put(name, info.includedDatasetNames);
            }
        }
    }

    static Datasource findDatasource(Workspace workspace, Map<String, Datasource> listed, String name) {
        // A listed datasource wins over a workspace datasource with the same name.
        Datasource datasource = listed.get(name);
        if (datasource == null && workspace != null && workspace.getDatasources() != null) {
            datasource = workspace.getDatasources().get(name);
        }
        // An unknown name throws IllegalArgumentException, so this never returns null.
        if (datasource == null) {
            throw new IllegalArgumentException("datasource " + name + " does not exist");
        }
        return datasource;
    }

    static List<String> datasourceNames(Workspace workspace, Map<String, Datasource> listed) {
        // Listed names come first, in configuration order, followed by workspace aliases in index
        // order.
        List<String> names = new ArrayList<String>(listed.keySet());
        Datasources datasources = workspace == null ? null : workspace.getDatasources();
        for (int i = 0; datasources != null && i < datasources.getCount(); i++) {
            names.add(datasources.get(i).getAlias());
        }
        return names;
    }

    /**
     * 网络分析的数据集：工作空间中给定数据源的矢量数据集，找不到时作为配置错误报出。
     */
    static DatasetVector findNetworkDataset(Workspace workspace, String datasourceName, String datasetName) throws InvalidConfigException {
        try {
            // An empty listed map is passed, so only workspace datasources are searched; with a
            // null workspace, any name ends in "does not exist", which then surfaces as a config
            // error.
            return findVector(findDatasource(workspace, Collections.<String, Datasource>emptyMap(), datasourceName), datasetName);
        } catch (IllegalArgumentException e) {
            throw new InvalidConfigException(e.getMessage(), e);
        }
    }

    static DatasetVector findVector(Datasource datasource, String datasetName) {
        Dataset dataset = datasource.getDatasets().get(datasetName);
        // A missing dataset also fails this test, because null is no instance of DatasetVector;
        // any non-vector dataset is rejected with the same message.
        if (!(dataset instanceof DatasetVector)) {
            throw new IllegalArgumentException("dataset " + datasetName + " is no vector dataset of " + datasource.getAlias());
        }
        return (DatasetVector) dataset;
    }

    /**
     * 引擎的查询参数：属性条件、返回字段，几何对象不为空时加上空间查询。
     */
    static com.torrerio.data.QueryParameter spatialQuery(Object spatialObject, SpatialQueryMode mode, String attributeFilter, String[] fields) {
        com.torrerio.data.QueryParameter parameter = new com.torrerio.data.QueryParameter();
        // A static cursor and geometry are always requested, and the attribute filter is passed
        // through as given, null included.
        parameter.setCursorType(CursorType.STATIC);
        parameter.setHasGeometry(true);
        parameter.setAttributeFilter(attributeFilter);
        // Null or empty fields leave the result fields at the engine's default.
        if (fields != null && fields.length > 0) {
            parameter.setResultFields(fields);
        }
        if (spatialObject != null) {
            parameter.setSpatialQueryObject(spatialObject);
            // Service and engine modes are matched by enum constant name, and a null mode is
            // treated as INTERSECT.
            parameter.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode) com.torrerio.data.SpatialQueryMode.parse(
                    com.torrerio.data.SpatialQueryMode.class, (mode == null ? SpatialQueryMode.INTERSECT : mode).name()));
        }
        return parameter;
    }

    /**
     * 从 start 起最多 count 个要素（count 不大于 0 时到末尾）；QueryHelper 取的是截止的位置。
     */
    private static List<Feature> page(Recordset recordset, int start, int count) {
        int from = Math.max(start, 0);
        // For example, start 10 with count 5 asks for positions 10 to 15, while start -3 with
        // count 0 becomes 0 to -1, that is, to the end.
        return QueryHelper.getFeatures(recordset, from, count > 0 ? from + count : -1);
    }

    private Datasource datasource(String name) {
        return findDatasource(workspace, listedDatasources, name);
    }

    private DatasetVector vector(String datasourceName, String datasetName) {
        // The include check runs before the lookup, so an excluded dataset fails with the same
        // "does not exist" wording as a missing one.
        checkIncluded(datasourceName, datasetName);
        return findVector(datasource(datasourceName), datasetName);
    }

    /**
     * 列出的数据源给了所含数据集时（为空时是全部），只提供其中的数据集。
     */
    private void checkIncluded(String datasourceName, String datasetName) {
        List<String> included = includedDatasets.get(datasourceName);
        // Only listed datasources with a non-empty include list are restricted; workspace
        // datasources have no entry, so they always pass.
        if (included != null && !included.isEmpty() && !included.contains(datasetName)) {
            throw new IllegalArgumentException("dataset " + datasetName + " does not exist");
        }
    }

    @Override
    public List<DatasourceInfo> getDatasourceInfos() {
        List<DatasourceInfo> infos = new ArrayList<DatasourceInfo>();
        // Each name is resolved again through getDatasourceInfo, using the same lookup that tries
        // listed datasources first.
        for (String name : datasourceNames(workspace, listedDatasources)) {
            infos.add(getDatasourceInfo(name));
        }
        return infos;
    }

    @Override
    public DatasourceInfo getDatasourceInfo(String datasourceName) {
        Datasource datasource = datasource(datasourceName);
        DatasourceInfo info = new DatasourceInfo();
        // The name reported is the one requested, which for a listed datasource can differ from
        // its alias.
        info.name = datasourceName;
        info.description = datasource.getDescription();
        info.prjCoordSys = CommontypesConversion.getPrjCoordSys(datasource.getPrjCoordSys());
        // The engine type is matched by constant name; an engine type with no same-named service
        // constant leaves engineType unset.
        String engine = datasource.getEngineType() == null ? null : datasource.getEngineType().name();
        for (EngineType type : EngineType.values()) {
            if (type.name().equals(engine)) {
                info.engineType = type;
            }
        }
        return info;
    }

    @Override
    public List<String> getDatasetNames(String datasourceName) {
        Datasets datasets = datasource(datasourceName).getDatasets();
        List<String> included = includedDatasets.get(datasourceName);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < datasets.getCount(); i++) {
            // When an include list is present, only names in it are kept, in the datasource's own
            // order.
            if (included == null || included.contains(datasets.get(i).getName())) {
                names.add(datasets.get(i).getName());
            }
        }
        return names;
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) {
        List<DatasetInfo> infos = new ArrayList<DatasetInfo>();
        // Each name from the filtered list is expanded through getDatasetInfo, so the include
        // check passes for every one.
        for (String name : getDatasetNames(datasourceName)) {
            infos.add(getDatasetInfo(datasourceName, name));
        }
        return infos;
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        checkIncluded(datasourceName, datasetName);
        Dataset dataset = datasource(datasourceName).getDatasets().get(datasetName);
        // A missing dataset returns null instead of throwing, unlike vector(), and datasets of any
        // kind are accepted.
        return dataset == null ? null : QueryHelper.getDatasetInfo(dataset);
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
        return fieldInfos(vector(datasourceName, datasetName));
    }

    static List<FieldInfo> fieldInfos(DatasetVector vector) {
        // Every field is converted in the dataset's order, system fields included.
        FieldInfos fieldInfos = vector.getFieldInfos();
        List<FieldInfo> result = new ArrayList<FieldInfo>();
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            result.add(CommontypesConversion.fromUGOFieldInfo(fieldInfos.get(i)));
        }
        return result;
    }

    @Override
    public boolean containsDataset(String datasourceName, String datasetName) {
        // Asks the datasource directly, without consulting the include list.
        return datasource(datasourceName).getDatasets().contains(datasetName);
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) {
        checkIncluded(datasourceName, datasetName);
        return datasource(datasourceName).getDatasets().delete(datasetName);
    }

    @Override
    public boolean renameDataset(String datasourceName, String dataset, String newDatasetName) {
        checkIncluded(datasourceName, dataset);
        return datasource(datasourceName).getDatasets().rename(dataset, newDatasetName);
    }

    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDataset, String dstDatasourceName, String dstDataset) {
        checkIncluded(srcDatasourceName, srcDataset);
        Dataset source = datasource(srcDatasourceName).getDatasets().get(srcDataset);
        // A missing source gives false without touching the target. Success means copyDataset
        // returned a non-null dataset, copied with the source's encode type. Only the source name
        // is checked against the include list.
        return source != null && datasource(dstDatasourceName).copyDataset(source, dstDataset, source.getEncodeType()) != null;
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D queryBounds, String attributeFilter, String[] fields) {
        DatasetVector vector = vector(datasourceName, datasetName);
        // An intersect query over the bounds; count -1 means no upper limit on the number of
        // records.
        return page(vector.query(spatialQuery(CommontypesConversion.getUGORectangle2D(queryBounds),
                SpatialQueryMode.INTERSECT, attributeFilter, fields)), 0, -1);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {
        return getFeature(datasourceName, datasetName, ids, fields, 0, -1);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int startRecord, int expectCount) {
        DatasetVector vector = vector(datasourceName, datasetName);
        // QueryHelper turns the ID array into an attribute filter; with no spatial object, no
        // spatial mode is set.
        return page(vector.query(spatialQuery(null, null, QueryHelper.getIDsValues(ids, null), fields)), startRecord, expectCount);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double distance, String attributeFilter, String[] fields) {
        DatasetVector vector = vector(datasourceName, datasetName);
        // Uses the engine's buffer query, which takes the geometry, distance and filter with a
        // static cursor.
        return page(vector.query(CommontypesConversion.getUGOGeometry(geometry), distance, attributeFilter, CursorType.STATIC), 0, -1);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {
        return getFeature(datasourceName, datasetName, geometry, spatialQueryMode, attributeFilter, fields, 0, -1);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter,
            String[] returnFields, int startRecord, int expectCount) {
        DatasetVector vector = vector(datasourceName, datasetName);
        return page(vector.query(spatialQuery(CommontypesConversion.getUGOGeometry(geometry), spatialQueryMode, attributeFilter, returnFields)),
                startRecord, expectCount);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter param) {
        return getFeature(datasourceName, param, -1, 0, -1);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter param, int setting) {
        // The int argument is used as the expected count, read from position 0.
        return getFeature(datasourceName, param, -1, 0, setting);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter param, int totalRecord, int startRecord, int expectCount) {
        DatasetVector vector = vector(datasourceName, param.name);
        // The dataset comes from param.name, and QueryHelper builds the engine parameter against
        // that same dataset.
        return page(vector.query(QueryHelper.getQueryParameter(param, vector)), startRecord, expectCount);
    }

    /**
     * 按参数的种类分派到上面的各个查询。
     */
    @Override
    public GetFeatureResult getFeature(GetFeatureParameters parameters) {
        String datasetName = parameters.datasetName();
        String datasourceName = parameters.datasourceName;
        // maxFeatures becomes the page size, so a value of 0 or less returns every match from
        // fromIndex onwards.
        int count = parameters.maxFeatures;
        List<Feature> features;
        switch (parameters.type) {
        case ID:
            features = getFeature(datasourceName, datasetName, ((GetFeatureParameters.IDParameters) parameters).ids, parameters.fields,
                    parameters.fromIndex, count);
            break;
        case SQL:
            // The SQL case resolves the dataset from queryParam.name, not from datasetName.
            features = getFeature(datasourceName, ((GetFeatureParameters.SQLParameters) parameters).queryParam, -1, parameters.fromIndex, count);
            break;
        case BOUNDS:
            GetFeatureParameters.BoundsParameters bounds = (GetFeatureParameters.BoundsParameters) parameters;
            features = page(vector(datasourceName, datasetName).query(spatialQuery(CommontypesConversion.getUGORectangle2D(bounds.bounds),
                    SpatialQueryMode.INTERSECT, bounds.attributeFilter, parameters.fields)), parameters.fromIndex, count);
            break;
        case BUFFER:
            GetFeatureParameters.BufferParameters buffer = (GetFeatureParameters.BufferParameters) parameters;
            features = page(vector(datasourceName, datasetName).query(CommontypesConversion.getUGOGeometry(buffer.geometry), buffer.bufferDistance,
                    buffer.attributeFilter, CursorType.STATIC), parameters.fromIndex, count);
            break;
        default:
            // Every type not listed above is cast to SpatialParameters; any other class ends in a
            // ClassCastException.
            GetFeatureParameters.SpatialParameters spatial = (GetFeatureParameters.SpatialParameters) parameters;
            features = getFeature(datasourceName, datasetName, spatial.geometry, spatial.spatialQueryMode, spatial.attributeFilter, parameters.fields,
                    parameters.fromIndex, count);
        }
        GetFeatureResult result = new GetFeatureResult();
        result.features = features;
        // totalCount is the size of this page, not the number of matches; for example, 50 matches
        // with maxFeatures 10 give 10.
        result.totalCount = features == null ? 0 : features.size();
        return result;
    }

    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> features) {
        List<com.torrerio.data.Geometry> geometries = new ArrayList<com.torrerio.data.Geometry>();
        for (Feature feature : features) {
            // Geometries are converted in feature order, so index i in add pairs geometry i with
            // feature i.
            geometries.add(CommontypesConversion.getUGOGeometry(feature.geometry));
        }
        return add(vector(datasourceName, datasetName), geometries, features);
    }

    /**
     * 把每个几何对象连同对应要素（attributes 中同一位置）的字段值加到数据集中。
     */
    private static EditResult add(DatasetVector vector, List<com.torrerio.data.Geometry> geometries, List<Feature> attributes) {
        Recordset recordset = vector.getRecordset(true, CursorType.DYNAMIC);
        EditResult result = new EditResult();
        result.ids = new int[geometries.size()];
        result.succeed = true;
        try {
            for (int i = 0; i < geometries.size(); i++) {
                // The &= lets the loop go on after a failure, so later records are still tried and
                // succeed ends false. update runs only when addNew succeeded.
                result.succeed &= recordset.addNew(geometries.get(i), values(attributes.get(i))) && recordset.update();
                // ids[i] is read right after each attempt, whatever its outcome.
                result.ids[i] = recordset.getID();
            }
        } finally {
            // The recordset is disposed even if a conversion or engine call throws partway
            // through.
            recordset.dispose();
        }
        return result;
    }

    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> features) {
        DatasetVector vector = vector(datasourceName, datasetName);
        EditResult result = new EditResult();
        result.ids = new int[features.size()];
        result.succeed = true;
        for (int i = 0; i < features.size(); i++) {
            Feature feature = features.get(i);
            // stringID must parse as an int; otherwise a NumberFormatException ends the loop, and
            // records updated earlier in it stay updated.
            int id = Integer.parseInt(feature.stringID);
            Recordset recordset = vector.query(new int[] {id}, CursorType.DYNAMIC);
            try {
                // An empty result or a failed edit makes updated false, which later keeps update()
                // from running.
                boolean updated = !recordset.isEmpty() && recordset.edit();
                // A null geometry keeps the geometry already stored.
                if (updated && feature.geometry != null) {
                    updated = recordset.setGeometry(CommontypesConversion.getUGOGeometry(feature.geometry));
                }
                for (Map.Entry<String, Object> value : values(feature).entrySet()) {
                    updated &= recordset.setFieldValue(value.getKey(), value.getValue());
                }
                // update() runs only while every earlier step has succeeded, and one failure makes
                // succeed false for the whole call.
                result.succeed &= updated && recordset.update();
                // ids[i] holds the requested id even when that update failed.
                result.ids[i] = id;
            } finally {
                recordset.dispose();
            }
        }
        return result;
    }

    private static Map<String, Object> values(Feature feature) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (int i = 0; feature.fieldNames != null && i < feature.fieldNames.length; i++) {
            // Names starting with SM in any case, such as SmID or smUserID, are left out;
            // fieldValues is read at the same index as fieldNames.
            if (!StringUtils.startsWithIgnoreCase(feature.fieldNames[i], "SM")) {
                values.put(feature.fieldNames[i], feature.fieldValues[i]);
            }
        }
        return values;
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) {
        EditResult result = new EditResult();
        result.succeed = vector(datasourceName, datasetName).deleteRecords(ids);
        // ids echo the request, not the records the engine actually deleted.
        result.ids = ids;
        return result;
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter param) {
        DatasetVector vector = vector(datasourceName, param.name);
        // Deletes every record the query matches; ids in the result stay unset.
        Recordset recordset = vector.query(QueryHelper.getQueryParameter(param, vector));
        EditResult result = new EditResult();
        try {
            result.succeed = recordset.deleteAll();
        } finally {
            recordset.dispose();
        }
        return result;
    }

    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) {
        // Deletes every record of the recordset the dataset returns here, and disposes it in
        // finally.
        Recordset recordset = vector(datasourceName, datasetName).getRecordset(false, CursorType.DYNAMIC);
        try {
            return recordset.deleteAll();
        } finally {
            recordset.dispose();
        }
    }

    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) {
        DatasetVector vector = vector(datasourceName, datasetName);
        // The field index is turned into a field name, and the name overload then does the work.
        return statistic(datasourceName, datasetName, vector.getFieldInfos().get(fieldIndex).getName(), statisticMode);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode) {
        // The statistic mode is mapped to the engine enum by constant name.
        return vector(datasourceName, datasetName).statistic(fieldName, (com.torrerio.data.StatisticMode) com.torrerio.data.StatisticMode.parse(
                com.torrerio.data.StatisticMode.class, statisticMode.name()));
    }

    /**
     * 按数据集信息的种类（栅格、影像，其余为矢量）新建数据集，再设上其说明与投影。
     */
    @Override
    public boolean createDataset(String datasourceName, DatasetInfo setting) {
        Datasets datasets = datasource(datasourceName).getDatasets();
        Dataset created;
        // Grid and image infos are tested first; any other DatasetInfo is created as a vector
        // dataset.
        if (setting instanceof DatasetGridInfo) {
            created = datasets.create(CommontypesConversion.getUGODatasetGridInfo((DatasetGridInfo) setting));
        } else if (setting instanceof DatasetImageInfo) {
            created = datasets.create(CommontypesConversion.getUGODatasetImageInfo((DatasetImageInfo) setting));
        } else {
            created = datasets.create(CommontypesConversion.getUGODatasetVectorInfo(setting));
        }
        // Description, projection and charset are applied only to a dataset that was actually
        // created.
        if (created != null) {
            setDatasetInfo(created, setting);
        }
        return created != null;
    }

    /**
     * 数据集信息中可改的部分：说明、投影、矢量数据集的字符集（与 QueryHelper.getDatasetInfo 读出的相对应）。
     */
    private static void setDatasetInfo(Dataset dataset, DatasetInfo info) {
        // Null values leave the dataset's current setting unchanged.
        if (info.description != null) {
            dataset.setDescription(info.description);
        }
        if (info.prjCoordSys != null) {
            dataset.setPrjCoordSys(CommontypesConversion.getUGOPrjCoordSys(info.prjCoordSys));
        }
        // The charset is set only when both the dataset and the info are vector kinds, mapped by
        // enum constant name.
        if (dataset instanceof DatasetVector && info instanceof DatasetVectorInfo && ((DatasetVectorInfo) info).charset != null) {
            ((DatasetVector) dataset).setCharset((com.torrerio.data.Charset) com.torrerio.data.Charset.parse(com.torrerio.data.Charset.class,
                    ((DatasetVectorInfo) info).charset.name()));
        }
    }

    /**
     * 数据源的说明、投影与坐标、距离单位。
     */
    @Override
    public void updateDatasourceInfo(String datasourceName, DatasourceInfo datasourceInfo) {
        Datasource datasource = datasource(datasourceName);
        // Each null part of the info leaves that property of the datasource unchanged.
        if (datasourceInfo.description != null) {
            datasource.setDescription(datasourceInfo.description);
        }
        if (datasourceInfo.prjCoordSys != null) {
            datasource.setPrjCoordSys(CommontypesConversion.getUGOPrjCoordSys(datasourceInfo.prjCoordSys));
        }
        if (datasourceInfo.coordUnit != null) {
            datasource.setCoordUnit(CommontypesConversion.getUnit(datasourceInfo.coordUnit));
        }
        if (datasourceInfo.distanceUnit != null) {
            datasource.setDistanceUnit(CommontypesConversion.getUnit(datasourceInfo.distanceUnit));
        }
    }

    /**
     * 设上数据集的说明、投影和字符集；信息中的名称不同时改名。
     */
    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo datasetInfo) {
        checkIncluded(datasourceName, datasetName);
        Datasets datasets = datasource(datasourceName).getDatasets();
        Dataset dataset = datasets.get(datasetName);
        if (dataset == null) {
            throw new IllegalArgumentException("dataset " + datasetName + " does not exist");
        }
        // The info is applied before the rename, while the dataset is still held under its old
        // name.
        setDatasetInfo(dataset, datasetInfo);
        if (StringUtils.isNotBlank(datasetInfo.name) && !datasetInfo.name.equals(datasetName)) {
            datasets.rename(datasetName, datasetInfo.name);
        }
    }

    /**
     * 有值域的字段各一条：编码值域与范围值域经 CommontypesConversion 转换。
     */
    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) {
        DatasetVector vector = vector(datasourceName, datasetName);
        FieldInfos fieldInfos = vector.getFieldInfos();
        List<DomainInfo> domainInfos = new ArrayList<DomainInfo>();
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            DomainInfo domainInfo = new DomainInfo();
            domainInfo.fieldName = fieldInfos.get(i).getName();
            domainInfo.codeInfos = CommontypesConversion.getCodeInfo(vector.getCodeInfos(domainInfo.fieldName));
            domainInfo.rangeInfos = CommontypesConversion.getRangeInfo(vector.getRangeInfos(domainInfo.fieldName));
            // Only fields with at least one code entry or range entry are reported.
            if (domainInfo.codeInfos.length > 0 || domainInfo.rangeInfos.length > 0) {
                domainInfos.add(domainInfo);
            }
        }
        return domainInfos;
    }

    /**
     * 数据集中没有的字段加上；已有的非系统字段改其别名、默认值、是否必填与是否允许空串（类型与长度不变）。
     */
    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> fieldInfos) {
        FieldInfos ugoFieldInfos = vector(datasourceName, datasetName).getFieldInfos();
        for (FieldInfo fieldInfo : fieldInfos) {
            // Fields are matched by name; a name not found is appended as a new field built from
            // the info.
            int index = ugoFieldInfos.indexOf(fieldInfo.name);
            if (index < 0) {
                ugoFieldInfos.add(CommontypesConversion.toFieldInfo(fieldInfo));
                continue;
            }
            com.torrerio.data.FieldInfo ugoFieldInfo = ugoFieldInfos.get(index);
            // System fields are left unchanged even when the request gives them other values.
            if (!ugoFieldInfo.isSystemField()) {
                ugoFieldInfo.setCaption(fieldInfo.caption);
                ugoFieldInfo.setDefaultValue(fieldInfo.defaultValue);
                ugoFieldInfo.setRequired(fieldInfo.isRequired);
                ugoFieldInfo.setZeroLengthAllowed(fieldInfo.isZeroLengthAllowed);
            }
        }
    }

    /**
     * 按规则建出的三维模型连同所给的字段值作为新要素加到数据集中。
     */
    @Override
    public EditResult modelingByRules(String datasourceName, String datasetName, List<ModelingByRulesPostParameter> param) {
        List<com.torrerio.data.Geometry> models = new ArrayList<com.torrerio.data.Geometry>();
        List<Feature> attributes = new ArrayList<Feature>();
        for (ModelingByRulesPostParameter modeling : param) {
            // Each parameter yields one model and one attribute feature at the same index, and add
            // writes them as one record each.
            models.add(CommontypesConversion.buildGeoModel3DByRuleModeling(modeling));
            Feature attribute = new Feature();
            attribute.fieldNames = modeling.fieldNames;
            attribute.fieldValues = modeling.fieldValues;
            attributes.add(attribute);
        }
        return add(vector(datasourceName, datasetName), models, attributes);
    }

    /**
     * modelExpression 为模型要素的 ID：其模型各骨架材质中与所给名称同名的纹理换成所给的图片，模型存回要素。
     */
    @Override
    public boolean updateModelTextures(String datasourceName, String datasetName, String modelExpression, List<String> textureNames, List<byte[]> textures) {
        // modelExpression must parse as an int record ID; a record without a GeoModel3D geometry
        // returns false.
        Recordset recordset = vector(datasourceName, datasetName).query(new int[] {Integer.parseInt(modelExpression)}, CursorType.DYNAMIC);
        try {
            com.torrerio.data.Geometry geometry = recordset.isEmpty() ? null : recordset.getGeometry();
            if (!(geometry instanceof GeoModel3D)) {
                return false;
            }
            GeoModel3D geoModel = (GeoModel3D) geometry;
            Model model = geoModel.getModel();
            // refId runs from -1 up to getLODCount() - 1; for example, an LOD count of 2 visits
            // -1, 0 and 1, each with its own skeleton count.
            for (int refId = -1; refId < model.getLODCount(); refId++) {
                for (int j = 0; j < model.getSkeletonCount(refId); j++) {
                    Skeleton skeleton = model.getSkeleton(new SkeletonID(refId, j));
                    Material3D material = skeleton == null ? null : skeleton.getMaterial();
                    for (int t = 0; material != null && t < material.getTextureCount(); t++) {
                        // The first matching name wins, and its image is taken from textures at
                        // the same index.
                        int index = textureNames.indexOf(material.getTexture(t).getName());
                        if (index >= 0) {
                            material.updateTexture(t, texture(textureNames.get(index), textures.get(index)));
                        }
                    }
                    // Every skeleton that has a material is written back to the model, whether or
                    // not one of its textures changed.
                    if (material != null) {
                        skeleton.setMaterial(material);
                        model.update(skeleton);
                    }
                }
            }
            geoModel.setModel(model);
            // The steps short-circuit, so the record is not updated if edit or setGeometry fails.
            return recordset.edit() && recordset.setGeometry(geoModel) && recordset.update();
        } finally {
            recordset.dispose();
        }
    }

    private static TextureData texture(String name, byte[] image) {
        TextureData texture = new TextureData();
        texture.setName(name);
        try {
            // An IOException from decoding the image is rethrown unchecked.
            texture.setData(ImageIO.read(new ByteArrayInputStream(image)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return texture;
    }

    /**
     * 归还工作空间的引用，关闭单独打开的数据源。
     */
    @Override
    public void dispose() {
        // Passes this provider as the reference, the same object openWorkspace registered in
        // validate.
        release(workspace, listedDatasources, this);
        // Clearing the field means a second dispose has no workspace to return.
        workspace = null;
    }

    /**
     * 归还工作空间（可为空）的引用，关闭并清空单独打开的数据源。
     */
    static void release(Workspace workspace, Map<String, Datasource> listedDatasources, Object reference) {
        if (workspace != null) {
            // The workspace reference is returned under the same object that was passed when it
            // was opened.
            WorkspaceContainer.remove(workspace, reference);
        }
        for (Datasource datasource : listedDatasources.values()) {
            datasource.close();
        }
        // The map is cleared, so a later release does not close these datasources a second time.
        listedDatasources.clear();
    }
}
