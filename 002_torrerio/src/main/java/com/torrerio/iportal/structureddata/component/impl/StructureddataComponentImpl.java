/*
 * Manages structured datasets that live as database tables behind StructureddataDao, together with
 * their metadata rows and the matching portal data items. It creates tables and loads rows, turns
 * x/y columns into point geometry, and computes value ranges for classification. It also returns
 * vector tile bytes, converts query results into features, and draws PNG thumbnails with GeoTools.
 * Metadata keeps three index-aligned lists: display field names, table column names and field
 * types. These are stored as comma-joined strings and split again on read, so every writer must
 * keep them the same length and order. The shared thread pool runs parallel bulk inserts and is
 * shut down when the bean is destroyed.
 */
package com.torrerio.iportal.structureddata.component.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.torrerio.iportal.common.commontypes.Constant;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.structureddata.commontypes.FeatureFilterParameter;
import com.torrerio.iportal.structureddata.commontypes.ImportException;
import com.torrerio.iportal.structureddata.commontypes.InsertRowResult;
import com.torrerio.iportal.structureddata.commontypes.LinkedTableDataParameter;
import com.torrerio.iportal.structureddata.commontypes.OGCFeatureCollection;
import com.torrerio.iportal.structureddata.commontypes.Page;
import com.torrerio.iportal.structureddata.commontypes.PixelGroupBy;
import com.torrerio.iportal.structureddata.commontypes.RangeItem;
import com.torrerio.iportal.structureddata.commontypes.RangeMode;
import com.torrerio.iportal.structureddata.commontypes.RecordSearchParameter;
import com.torrerio.iportal.structureddata.commontypes.SpatializeParameter;
import com.torrerio.iportal.structureddata.commontypes.TileAggregationQueryParameter;
import com.torrerio.iportal.structureddata.commontypes.TileQueryParameter;
import com.torrerio.iportal.structureddata.commontypes.UniqueItem;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.structureddata.converter.FeatureConvertor;
import com.torrerio.iportal.structureddata.dao.StructureddataDao;
import com.torrerio.iportal.structureddata.resource.StructureddataResource;
import com.torrerio.iportal.structureddata.utils.Tool;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataMetaInfo;
import com.torrerio.iportal.web.commontypes.FieldType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponentBase;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.ietf.geojson.FeatureCollection;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;
import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.geotools.data.DataUtilities;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.SchemaException;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.filter.function.RangedClassifier;
import org.geotools.geojson.feature.FeatureJSON;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.map.MapContent;
import org.geotools.renderer.GTRenderer;
import org.geotools.renderer.label.LabelCacheImpl;
import org.geotools.renderer.lite.StreamingRenderer;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Fill;
import org.geotools.styling.Graphic;
import org.geotools.styling.LineSymbolizerImpl;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizerImpl;
import org.geotools.styling.PolygonSymbolizerImpl;
import org.geotools.styling.Rule;
import org.geotools.styling.SLD;
import org.geotools.styling.Stroke;
import org.geotools.styling.StrokeImpl;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.Symbolizer;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Function;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("structureddataComponent")
public class StructureddataComponentImpl implements StructureddataComponent {

    /**
     * Localized message bundle used both for warning texts and to build the class logger below.
     */
    private static TypedResourceManager<StructureddataResource> resourceManager = new TypedResourceManager<StructureddataResource>(
            StructureddataResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(StructureddataComponentImpl.class,
            resourceManager);

    /**
     * Key under which several DAO parameter maps carry the table name.
     */
    public static final String TABLE_NAME = "tableName";
    /**
     * Name of the primary key column that createTable adds as a serial column before all data
     * columns.
     */
    public static final String COL_ID = "smpid";
    public static final String COL_GEOM = "smpgeometry";
    /**
     * Same column as COL_ID; used when reading query results and when linking external tables.
     */
    public static final String SMPID_COLUMN = "smpid";
    /**
     * Key for the target table in insert and create-table parameter maps.
     */
    private static final String DATASET_TABLE_NAME_KEY = "datasetTableName";

    /**
     * Rows per multi-row INSERT in insertRows, and rows per pool task in fixedGrouping.
     */
    private static final int BATCH_SIZE = 1000;
    /**
     * Width of each smpid window when geometry is filled from x/y columns, which keeps every
     * UPDATE bounded.
     */
    private static final int UPDATE_BATCH_SIZE = 10000;

    /**
     * Upper bound on the number of features drawn into a thumbnail; larger tables are sampled down
     * to roughly this many.
     */
    private static final int MAX_SAMPLE_COUNT = 2000;

    /**
     * With a bounded ArrayBlockingQueue, threads beyond the 4 core threads start only when all
     * 2000 queue slots are full. Once 8 threads are busy and the queue is full, AbortPolicy makes
     * submit throw RejectedExecutionException.
     */
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_SECONDS = 10;
    private static final int QUEUE_CAPACITY = 2000;

    /**
     * Shared by every insertRowsWithoutCheck call. Its daemon threads do not keep the JVM alive,
     * and destroy() shuts the pool down.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(QUEUE_CAPACITY),
            new ThreadFactoryBuilder().setNameFormat("saveData-%d").setDaemon(true).build(),
            new ThreadPoolExecutor.AbortPolicy()
    );

    @Autowired
    private StructureddataDao structureddataDao;

    @Override
    public void addDataMetaInfo(CommonDataMetaInfo commonDataMetaInfo) {
        structureddataDao.insertDataMeta(commonDataMetaInfo);
    }

    @Override
    public void insertDataMetaInfo(CommonDataMetaInfo dataMeta){
        structureddataDao.insertDataMetaInfo(dataMeta);
    }

    @Override
    public JSONObject getDataMetaInfoWithAllFields(String dataId){
        return structureddataDao.selectDataMetaInfoWithAllFields(dataId);
    }

    @Override
    public List<JSONObject> getDataRecordsWithAllFields(RecordSearchParameter recordSearchParameter){
        return structureddataDao.selectDataRecordsWithAllFields(recordSearchParameter);
    }

    @Override
    public boolean deleteDataMeta(List<String> dataids){
        return structureddataDao.deleteDataMeta(dataids);
    }

    /**
     * Rebuilds the metadata lists from the table's live columns, so columns added or dropped
     * outside this class are picked up. Display names that are already known are kept. Does
     * nothing if no metadata exists for the id.
     */
    @Override
    public void refreshDataMetaInfo(Integer dataId){
        CommonDataMetaInfo cdmi = getSimpleDataMetaInfo(dataId.toString());
        if(cdmi == null)
            return;

        List<Map<String, String>> nameAndTypes = structureddataDao.selectColumnNameAndTypes(cdmi.tableName);
        List<String> tableFieldNames = new ArrayList<String>();
        List<String> fieldNames = new ArrayList<String>();
        List<FieldType> fieldTypes = new ArrayList<FieldType>();
        for(Map<String, String> ml : nameAndTypes){
            // Relies on the key order of each DAO row map: index 0 holds the type name and index 1
            // holds the column name.
            List<String> keys = ml.keySet().stream().collect(Collectors.toList());
            String tableFieldName = ml.get(keys.get(1));
            String typeName = ml.get(keys.get(0));
            tableFieldNames.add(tableFieldName);
            fieldTypes.add(resolveFieldTypes(cdmi.tableName, tableFieldName, typeName));

            // A column already present in the stored metadata keeps its display name from the same
            // index. For example, stored tableFieldNames [a,b] with fieldNames [A,B] make column b
            // map to B. A new column shows its raw column name.
            String fieldName = tableFieldName;
            if(cdmi.tableFieldNames != null && cdmi.tableFieldNames.contains(tableFieldName)){
                for(int i = 0; i < cdmi.tableFieldNames.size(); i++){
                    if(cdmi.tableFieldNames.get(i).equals(tableFieldName)){
                        fieldName = cdmi.fieldNames.get(i);
                        break;
                    }
                }
            }
            fieldNames.add(fieldName);
        }

        CommonDataMetaInfo info = new CommonDataMetaInfo();

        // Prefers the geometry column named in the old metadata when it still exists. Otherwise it
        // reads the EPSG code from the first geometry column found in the live table.
        if(findGeometryFieldIndex(fieldTypes) != -1){
            int geoIndex = findGeometryFieldIndex(cdmi.fieldTypes);
            if(geoIndex != -1 && tableFieldNames.contains(cdmi.tableFieldNames.get(geoIndex))){
                info.epsgCode = structureddataDao.selectDataEPSGByGeometry(cdmi.tableName, cdmi.tableFieldNames.get(geoIndex));
            }else{
                info.epsgCode = structureddataDao.selectDataEPSGByGeometry(cdmi.tableName, tableFieldNames.get(findGeometryFieldIndex(fieldTypes)));
            }
        }
        info.tableName = cdmi.tableName;
        info.id = cdmi.id;
        info.tableFieldNames = tableFieldNames;
        info.fieldNames = fieldNames;
        info.fieldTypes = fieldTypes;

        // Only table name, id, EPSG code and the three field lists are set on this object before
        // the update.
        structureddataDao.updateDataMetaInfo(info);
    }

    /**
     * Maps a database type name to a FieldType. int4 becomes INT, any other int followed by one
     * digit (int2, int8) becomes LONG, bool becomes BOOLEAN, float4/float8 become DOUBLE, and
     * everything else becomes TEXT. A blank type name gives null. For geometry, the specific type
     * is read from the WKT of one sampled row. An empty table therefore leaves a geometry column
     * as TEXT.
     */
    protected com.torrerio.iportal.web.commontypes.FieldType resolveFieldTypes(String tableName, String fieldName, String typeName) {
        if (StringUtils.isBlank(typeName)) {
            return null;
        }
        FieldType type = FieldType.TEXT;
        typeName = typeName.toLowerCase(Locale.ENGLISH);
        if (typeName.equals("int4")) {
            type = FieldType.INT;
        } else if (Pattern.matches("int\\d", typeName)) {
            type = FieldType.LONG;
        } else if (typeName.equals("bool")) {
            type = FieldType.BOOLEAN;
        } else if (Pattern.matches("float\\d", typeName)) {
            type = FieldType.DOUBLE;
        } else if (typeName.equals("geometry")) {
            // Appending " limit 1" to the table argument makes the DAO fetch a single row, and
            // st_astext returns that geometry as WKT text for Tool.resolveFieldType.
            List<?> values = structureddataDao.selectColumnValues(tableName + " limit 1", "st_astext(" + fieldName + ")");
            if (values.size() == 1) {
                type = Tool.resolveFieldType((String) values.get(0));
            }
        }
        return type;
    }

    /**
     * Looks up the data item bean in the application context held by DatabaseContextContainer
     * under "iportalDatabaseContext" on every call, rather than through injection.
     */
    private DataItemComponentBase getDataItemComponent() {
        ApplicationContext context = (ApplicationContext) DatabaseContextContainer.getInstance().get(
                "iportalDatabaseContext").getBeanFactory();
        return (DataItemComponentBase) context.getBean(
                "dataItemComponent");
    }

    /**
     * Lets a caller replace the injected DAO directly.
     */
    public void setDao(StructureddataDao dao) {
        this.structureddataDao = dao;
    }

    @Override
    public String addDataItemInPortalStorage(CommonDataMetaInfo info) {
        // Registers the item as finished (status OK) and returns only its id as text.
        return createDataItem(info, StoredItemInfo.Status.OK).id.toString();
    }

    @Override
    public DataItem createDataItemRecodeInPortalStorage(CommonDataMetaInfo info) {
        // Registers the item with status CREATED. getDataMetaInfo returns such items before
        // reading their field lists.
        return createDataItem(info, StoredItemInfo.Status.CREATED);
    }

    /**
     * Builds a structured-data item owned by the current user, who gets DELETE permission, and
     * copies the import settings into its DataMetaInfo. Any failure, including a missing bean or
     * user, is logged and rethrown as ImportException without the original cause.
     */
    private DataItem createDataItem(CommonDataMetaInfo info, StoredItemInfo.Status status) {
        DataItem dataItem = new DataItem();
        try {
            dataItem.type = DataItem.DataItemType.STRUCTUREDDATA;
            dataItem.fileName = info.name;
            dataItem.userName = getCurrentUserName();
            dataItem.status = status;
            dataItem.serviceStatus = DataItem.ServiceStatus.DOES_NOT_INVOLVE;
            dataItem.authorizeSetting = new ArrayList<>();
            IportalDataAuthorizeEntity authorizeEntity = new IportalDataAuthorizeEntity(
                    IportalAuthorizeEntityBase.EntityType.USER, dataItem.userName,
                    IportalDataAuthorizeEntity.DataPermissionType.DELETE);
            dataItem.authorizeSetting.add(authorizeEntity);
            dataItem.storageId = "storageId";

            dataItem.createTime = System.currentTimeMillis();
            dataItem.lastModfiedTime = System.currentTimeMillis();

            DataMetaInfo dataMetaInfo = new DataMetaInfo();
            dataMetaInfo.setSeparator(info.separator);
            dataMetaInfo.setEpsgCode(info.epsgCode);
            dataMetaInfo.setFirstRowIsHead(info.firstRowIsHead);
            dataMetaInfo.setFileEncoding(info.fileEncoding);
            dataItem.dataMetaInfo = dataMetaInfo;
            getDataItemComponent().addDataItem(dataItem);

            return dataItem;
        } catch (Exception e) {
            logger.info("Failed to add dataitem to portal storage. Exception is:", e);
            throw new ImportException("Failed to add dataitem to portal storage.");
        }
    }

    /**
     * Reads the Shiro subject bound to the current thread. Returns null when there is no subject
     * or no principal, which happens on threads without a login.
     */
    private String getCurrentUserName() {
        String userName = null;
        if (ThreadContext.getSubject() != null && ThreadContext.getSubject().getPrincipal() != null) {
            userName = ThreadContext.getSubject().getPrincipal().toString();
        }
        return userName;
    }

    @Override
    public DataItem getDataItemInPortalStorage(Integer dataId) {
        return getDataItemComponent().getDataItemByDataId(dataId);
    }

    /**
     * An empty or null list counts as success. Ids are parsed before the try block, so a
     * non-numeric id throws NumberFormatException instead of returning false.
     */
    @Override
    public boolean deleteDataItemInPortalStorage(List<String> dataids) {
        if (CollectionUtils.isEmpty(dataids))
            return true;

        List<Integer> dataids2 = new ArrayList<Integer>();
        for (String str : dataids) {
            dataids2.add(Integer.parseInt(str));
        }

        // The JSON form of the ids is used only in the log message.
        String ids = JsonConverter.toJson(dataids2);

        boolean result = true;
        try {
            getDataItemComponent().deleteDataItems(dataids2);
        } catch (Exception e) {
            result = false;
            logger.info(String.format("Failed to delete dataitems %s in portal storage.", ids), e);
        }
        return result;
    }

    @Override
    public void updateDataTableName(String datasetid, String tableName) {
        structureddataDao.updateDataMetaInfoField(datasetid, "tablename", tableName);
    }

    @Override
    public void updateDataFieldNames(String dataid, List<String> fieldNames) {
        // An empty or null list returns without writing, so the stored value stays as it was.
        if (CollectionUtils.isEmpty(fieldNames))
            return;
        String names = joinNames(fieldNames);
        structureddataDao.updateDataMetaInfoField(dataid, "fieldnames", names);
    }

    @Override
    public void updateDataTableFieldNames(String dataid, List<String> tableFieldNames) {
        if (CollectionUtils.isEmpty(tableFieldNames))
            return;

        String names = joinNames(tableFieldNames);
        structureddataDao.updateDataMetaInfoField(dataid, "tablefieldnames", names);
    }

    /**
     * Appends a comma after each name and then cuts off the last one: [a,b] gives "a,b," and then
     * "a,b". The readers split on commas, so names that contain a comma would come back as extra
     * entries.
     */
    private String joinNames(List<String> fileds) {
        StringBuilder sb = new StringBuilder();
        for (String filed : fileds) {
            sb.append(filed).append(",");
        }
        return StringUtils.substringBeforeLast(sb.toString(), ",");
    }

    /**
     * Each type is written with toString and read back by FieldType.valueOf in getDataMetaInfo, so
     * the two must produce the same text.
     */
    @Override
    public void updateDataFieldTypes(String dataid, List<FieldType> fieldTypes) {
        if (CollectionUtils.isEmpty(fieldTypes))
            return;

        StringBuilder sb = new StringBuilder();
        for (FieldType type : fieldTypes) {
            sb.append(type.toString()).append(",");
        }
        String types = StringUtils.substringBeforeLast(sb.toString(), ",");
        structureddataDao.updateDataFieldTypes(dataid, types);
    }

    /**
     * Validates and inserts parsed rows in one transaction and reports bad rows by 1-based line
     * number. A row is empty when it is null, has zero length, or is a single blank string. A row
     * whose length differs from info.fieldTypes is a count error. A row whose values
     * Tool.getFieldValues cannot convert is a type error. Valid rows are sent in batches of 1000:
     * 2500 valid rows give flushes of 1000 and 1000 inside the loop and 500 after it.
     */
    @Transactional
    @Override
    public InsertRowResult insertRows(CommonDataMetaInfo info, List<Object> rows) {
        InsertRowResult result = new InsertRowResult();
        result.emptyLines = new ArrayList<Integer>();
        result.fieldCountErrorLines = new ArrayList<Integer>();
        result.fieldTypeErrorLines = new ArrayList<Integer>();

        Map<String, Object> param = new HashMap<String, Object>();
        param.put(DATASET_TABLE_NAME_KEY, info.tableName);
        param.put("tableFieldNames", info.tableFieldNames);

        List<List<Object>> fieldValueLists = new ArrayList<List<Object>>();

        for (int i = 0; i < rows.size(); i++) {
            int lineNumber = i + 1;
            // Each element of rows must be an Object[], or this cast throws ClassCastException.
            Object[] fieldValues = (Object[]) rows.get(i);

            // 检查是否是空行
            if (fieldValues == null || fieldValues.length == 0
                    || fieldValues.length == 1
                    && fieldValues[0] instanceof String
                    && StringUtils.isBlank((String) fieldValues[0])) {
                result.emptyLines.add(lineNumber);
                continue;
            }

            // 检查当前行的字段个数是否正确
            if (fieldValues.length != info.fieldTypes.size()) {
                result.fieldCountErrorLines.add(lineNumber);
                String msg = resourceManager.getMessage(
                        StructureddataResource.ROW_FIELD_COUNT_IS_WRONG, info.id,
                        JsonConverter.toJson(fieldValues));
                logger.warn(msg);
                continue;
            }

            List<Object> fieldValueList = Tool.getFieldValues(info,
                    fieldValues);
            if (CollectionUtils.isNotEmpty(fieldValueList)) {
                fieldValueLists.add(fieldValueList);
            } else {
                result.fieldTypeErrorLines.add(lineNumber);
            }

            /*
             * 达到批量处理的大小，执行
             */
            if (fieldValueLists.size() == BATCH_SIZE) {
                // The param map is reused for every batch. Only "rows" is replaced, and it points
                // at the same list that is cleared after the insert.
                param.put("rows", fieldValueLists);
                structureddataDao.insertDataRows(param);
                // Clearing has to come after the DAO call, because param holds the same list
                // object that the insert reads.
                fieldValueLists.clear();
            }
        }

        if (!fieldValueLists.isEmpty()) {
            param.put("rows", fieldValueLists);
            structureddataDao.insertDataRows(param);
        }

        return result;
    }

    /**
     * Splits the rows into groups of 1000 and inserts each group on a pool thread, with no per-row
     * checks. The latch makes the caller wait until every group has finished. Errors are gathered
     * and reported afterwards as one ImportException. With no rows the latch count is zero and
     * await returns at once.
     */
    @Transactional
    @Override
    public void insertRowsWithoutCheck(String tableName, List<String> tableFieldNames, List<List<Object>> rows) throws InterruptedException {
        List<List<List<Object>>> lists = fixedGrouping(rows);
        CountDownLatch countDownLatch = new CountDownLatch(lists.size());
        // A synchronized list, because several pool threads may add to it at the same time.
        List<Exception> errors = Collections.synchronizedList(new ArrayList<>());

        for (List<List<Object>> list : lists) {
            // If the pool rejects a task, submit throws and the method leaves before it reaches
            // await.
            executor.submit(() -> {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("datasetTableName", tableName);
                param.put("tableFieldNames", tableFieldNames);
                param.put("rows", list);

                try {
                    structureddataDao.insertDataRows(param);
                } catch (Exception e) {
                    logger.error(e.getMessage());
                    errors.add(e);
                }
                // Runs after the catch, so a failed insert still releases its share of the latch.
                countDownLatch.countDown();
            });
        }
        countDownLatch.await();
        if (!errors.isEmpty()) {
            throw new ImportException("Failed to insert data rows.");
        }
    }

    /**
     * Cuts the source into consecutive subList views of at most BATCH_SIZE elements. For 2500
     * items it returns [0,1000), [1000,2000) and [2000,2500). The views are backed by the source
     * list, so the source must not change size while the groups are in use. An empty or null
     * source gives an empty list.
     */
    public static <T> List<List<T>> fixedGrouping(List<T> source) {
        if (CollectionUtils.isEmpty(source)) {
            return new ArrayList<>();
        }
        List<List<T>> result = new ArrayList<>();
        int remainder = source.size() % BATCH_SIZE;
        int number = source.size() / BATCH_SIZE;
        for (int i = 0; i < number; i++) {
            List<T> value = source.subList(i * BATCH_SIZE, (i + 1) * BATCH_SIZE);
            result.add(value);
        }
        if (remainder > 0) {
            List<T> value = source.subList(number * BATCH_SIZE, number * BATCH_SIZE + remainder);
            result.add(value);
        }
        return result;
    }

    /**
     * Builds the column definitions with the serial smpid primary key first, then one definition
     * per field type in index order. Geometry types take the dataset's EPSG code. tableFieldNames
     * must have at least as many entries as fieldTypes.
     */
    @Override
    public void createTable(CommonDataMetaInfo info) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put(DATASET_TABLE_NAME_KEY, info.tableName);
        List<String> fieldDefs = new ArrayList<String>();
        fieldDefs.add(COL_ID + " serial PRIMARY KEY NOT NULL");
        for (int i = 0; i < info.fieldTypes.size(); ++i) {
            fieldDefs.add(info.tableFieldNames.get(i) + " "
                    + Tool.getFieldDef(info.fieldTypes.get(i), info.epsgCode));
        }
        param.put("fieldDefs", fieldDefs);
        structureddataDao.createDataTable(param);
    }

    @Override
    public void dropTable(String tableName) {
        structureddataDao.dropTable(tableName);
    }

    @Override
    public boolean renameTable(String tableName, String newTableName) {
        return structureddataDao.renameTable(tableName, newTableName);
    }

    @Override
    public String getDataTableName(String dataid) {
        return structureddataDao.selectDataTableName(dataid);
    }

    /**
     * Adds a point geometry column and fills it from the chosen x and y columns. It then appends
     * the new field to all three metadata lists. The new column name comes from geometryFieldName
     * converted by Tool and lowercased.
     */
    @Override
    public boolean spatialize(CommonDataMetaInfo info, SpatializeParameter param) {
        Map<String, Object> params = new HashMap<String, Object>();
        String geoColumn = Tool.replaceSpecialChars(Tool
                .useChineseSpell(param.geometryFieldName).toLowerCase());

        // X and y are located by display name and then mapped to column names at the same index.
        // If either name is missing, indexOf returns -1 and the get below throws.
        int xFieldIndex = info.fieldNames.indexOf(param.xFieldName);
        int yFieldIndex = info.fieldNames.indexOf(param.yFieldName);

        params.put(TABLE_NAME, info.tableName);
        params.put("columnName", geoColumn);
        params.put("columnDef", Tool.getFieldDef(FieldType.POINT, info.epsgCode));
        structureddataDao.addColumn(params);

        Map<String, Object> xyToGeoParam = new HashMap<>();
        xyToGeoParam.put(TABLE_NAME, info.tableName);
        xyToGeoParam.put("geometryTableFieldName", geoColumn);
        // Falls back to 4326 when the dataset has no EPSG code.
        String epsgCode = "4326";
        if (info.epsgCode != null) {
            epsgCode = info.epsgCode.toString();
        }
        xyToGeoParam.put("epsgCode", epsgCode);
        xyToGeoParam.put("xTableFieldName", info.tableFieldNames.get(xFieldIndex));
        xyToGeoParam.put("yTableFieldName", info.tableFieldNames.get(yFieldIndex));

        int count = updateGeometryFromXY(info, xyToGeoParam);

        List<String> tableFolds = new ArrayList<String>();
        tableFolds.addAll(info.fieldNames);
        tableFolds.add(param.geometryFieldName);
        List<FieldType> tableTypes = new ArrayList<FieldType>();
        tableTypes.addAll(info.fieldTypes);
        tableTypes.add(FieldType.POINT);

        updateDataFieldNames(info.id, tableFolds);
        updateDataFieldTypes(info.id, tableTypes);
        List<String> tableFieldFolds = new ArrayList<String>();
        tableFieldFolds.addAll(info.tableFieldNames);
        tableFieldFolds.add(geoColumn);
        updateDataTableFieldNames(info.id, tableFieldFolds);

        // Returns false only when the summed update count is negative.
        return count < 0 ? false : true;
    }

    /**
     * Updates geometry in smpid windows of UPDATE_BATCH_SIZE, from 1 up to the current maximum id.
     * For a maximum of 25000 it calls the DAO with start ids 1, 10001 and 20001, and endId is
     * always startId + 10000. An empty table yields a null maximum, so nothing runs and 0 is
     * returned. The cast assumes smpid is read back as Integer.
     */
    private int updateGeometryFromXY(CommonDataMetaInfo info, Map<String, Object> paramMap) {
        if (info == null || paramMap == null || paramMap.size() == 0)
            return 0;
        int result = 0;

        Integer maxValue = (Integer) structureddataDao.selectMaxValue(info.tableName, COL_ID);

        int startId = 1;

        while (maxValue != null && startId <= maxValue) {
            paramMap.put("startId", startId);
            paramMap.put("endId", startId + UPDATE_BATCH_SIZE);

            int temp = structureddataDao.updateGeometryFieldByXYField(paramMap);
            result += temp;
            startId += UPDATE_BATCH_SIZE;
        }
        return result;
    }

    @Override
    public List<UniqueItem> statisticDistinctValues(String datasetTableName,
                                                    String fieldName, int maxCount) {
        List<UniqueItem> uniques = new ArrayList<UniqueItem>();
        // A blank table or field name returns an empty list without querying.
        if (StringUtils.isBlank(datasetTableName)
                || StringUtils.isBlank(fieldName))
            return uniques;
        uniques = structureddataDao.statisticDistinctValues(datasetTableName,
                fieldName, maxCount);
        return uniques;
    }

    @Override
    public Object statisticMinValue(String datasetTableName, String fieldName) {
        if (StringUtils.isBlank(datasetTableName)
                || StringUtils.isBlank(fieldName))
            return null;
        return structureddataDao.selectMinValue(datasetTableName, fieldName);
    }

    @Override
    public Object statisticMaxValue(String datasetTableName, String fieldName) {
        if (StringUtils.isBlank(datasetTableName)
                || StringUtils.isBlank(fieldName))
            return null;
        return structureddataDao.selectMaxValue(datasetTableName, fieldName);
    }

    /**
     * Rejects a blank name or null mode. Also rejects rangeCount below 1, except for STDDEVIATION,
     * which ignores the count. Only int8, int4 and float8 columns are classified; any other type,
     * including int2 and float4, returns an empty list.
     */
    @Override
    public List<RangeItem> range(String datasetTableName, String fieldName,
                                 int rangeCount, RangeMode rangeMode) {
        if (StringUtils.isBlank(datasetTableName)
                || StringUtils.isBlank(fieldName) || rangeMode == null
                || !RangeMode.STDDEVIATION.equals(rangeMode) && rangeCount < 1)
            return new ArrayList<>();

        String fieldType = structureddataDao.selectColumnDataType(datasetTableName, fieldName);
        if (!StringUtils.equalsAny(fieldType, "int8", "int4", "float8"))
            return new ArrayList<>();

        List<RangeItem> rangeItems;
        switch (rangeMode) {
            case JENKS:
                rangeItems = calculateJenksRange(datasetTableName, fieldName, rangeCount, fieldType);
                break;
            case EQUALINTERVAL:
                rangeItems = calculateEqualIntervalRange(datasetTableName, fieldName, rangeCount);
                break;
            case SQUAREROOT:
                rangeItems = calculateSquareRootRange(datasetTableName, fieldName, rangeCount);
                break;
            case LOGARITHM:
                rangeItems = calculateLogarithmicRange(datasetTableName, fieldName, rangeCount);
                break;
            case STDDEVIATION:
                rangeItems = calculateStdDeviationRange(datasetTableName, fieldName);
                break;
            default:
                rangeItems = new ArrayList<>();
                break;
        }
        return rangeItems;
    }

    /**
     * Builds intervals one standard deviation wide, with the central interval starting half a
     * deviation below the mean. With min 0, mean 5 and deviation 2, the lower loop gives [2,4] and
     * then [0,2], with a start clipped to min when it passes it. The upper loop then goes on from
     * [4,6] in steps of 2 and clips the end to max. The table must hold non-null values, since
     * each aggregate is parsed from toString.
     */
    private List<RangeItem> calculateStdDeviationRange(String datasetTableName, String fieldName) {
        // 请求所有的值做一次遍历，效率会特别低，反而使用了数据库求出最小值，最大值，标准差，平均值等
        double minValue = Double.parseDouble(structureddataDao.selectMinValue(datasetTableName, fieldName).toString());
        double maxValue = Double.parseDouble(structureddataDao.selectMaxValue(datasetTableName, fieldName).toString());
        double averageValue = Double.parseDouble(structureddataDao.selectAverageValue(datasetTableName, fieldName).toString());
        double standardDeviationValue = Double.parseDouble(structureddataDao.selectStandardDeviationValue(datasetTableName, fieldName).toString());

        double halfSD = standardDeviationValue / 2;
        List<RangeItem> lessItems = new ArrayList<>();
        List<RangeItem> upperItems = new ArrayList<>();

        double begin = averageValue - halfSD;
        // Items are produced from the centre outwards, so they are reversed at the end to keep the
        // output ascending.
        while (minValue < begin) {
            RangeItem rangeItem = new RangeItem();
            rangeItem.end = begin;
            begin -= standardDeviationValue;
            if (minValue > begin) {
                rangeItem.start = minValue;
            } else {
                rangeItem.start = begin;
            }
            lessItems.add(rangeItem);
        }

        begin = averageValue - halfSD;
        while (maxValue >= begin) {
            RangeItem rangeItem = new RangeItem();
            rangeItem.start = begin;
            begin += standardDeviationValue;
            if (maxValue > begin) {
                rangeItem.end = begin;
            } else {
                rangeItem.end = maxValue;
            }
            upperItems.add(rangeItem);
            // With zero deviation, begin never moves and every value equals the mean. The break
            // stops after a single item.
            if (standardDeviationValue == 0) {
                break;
            }
        }
        Collections.reverse(lessItems);
        List<RangeItem> rangeItems = lessItems;
        rangeItems.addAll(upperItems);
        return rangeItems;
    }

    /**
     * Spaces the class breaks evenly in log10. With min 1, max 1000 and 3 classes the step is 1,
     * giving [1,10], [10,100] and [100,1000]. A minimum of zero or below returns an empty list
     * because log10 is undefined there.
     */
    private List<RangeItem> calculateLogarithmicRange(String datasetTableName, String fieldName, int rangeCount) {
        double min = Double.parseDouble(structureddataDao.selectMinValue(datasetTableName, fieldName).toString());
        double max = Double.parseDouble(structureddataDao.selectMaxValue(datasetTableName, fieldName).toString());

        if (min <= 0) {
            return new ArrayList<>();
        }
        double begin = Math.log10(min);
        double step = (Math.log10(max) - begin) / rangeCount;

        List<RangeItem> rangeItems = new ArrayList<>();
        for (int i = 0; i < rangeCount; i++) {
            RangeItem rangeItem = new RangeItem();
            rangeItem.start = Math.pow(10, begin + step * i);
            // The last end is set to max exactly, so rounding in pow cannot leave the largest
            // value outside the last class.
            if (i == rangeCount - 1) {
                rangeItem.end = max;
            } else {
                rangeItem.end = Math.pow(10, begin + step * (i + 1));
            }
            rangeItems.add(rangeItem);
        }
        return rangeItems;
    }

    /**
     * Spaces the breaks evenly in square-root space and squares them back. With min 0, max 100 and
     * 2 classes, sqrt gives 0 to 10 with step 5, so the output is [0,25] and [25,100]. The last
     * end is set to max exactly.
     */
    private List<RangeItem> calculateSquareRootRange(String datasetTableName, String fieldName, int rangeCount) {
        double min = Double.parseDouble(structureddataDao.selectMinValue(datasetTableName, fieldName).toString());
        double max = Double.parseDouble(structureddataDao.selectMaxValue(datasetTableName, fieldName).toString());

        double begin = Math.sqrt(min);
        double step = (Math.sqrt(max) - begin) / rangeCount;
        List<RangeItem> rangeItems = new ArrayList<>();
        for (int i = 0; i < rangeCount; i++) {
            RangeItem rangeItem = new RangeItem();
            rangeItem.start = Math.pow((begin + step * i), 2);
            if (i == rangeCount - 1) {
                rangeItem.end = max;
            } else {
                rangeItem.end = Math.pow((begin + step * (i + 1)), 2);
            }
            rangeItems.add(rangeItem);
        }
        return rangeItems;
    }

    /**
     * Splits [min,max] into rangeCount equal steps. With min 0, max 10 and 4 classes the step is
     * 2.5, giving [0,2.5], [2.5,5], [5,7.5] and [7.5,10].
     */
    private List<RangeItem> calculateEqualIntervalRange(String datasetTableName, String fieldName, int rangeCount) {
        double min = Double.parseDouble(structureddataDao.selectMinValue(datasetTableName, fieldName).toString());
        double max = Double.parseDouble(structureddataDao.selectMaxValue(datasetTableName, fieldName).toString());
        Double step = (max - min) / rangeCount;
        List<RangeItem> rangeItems = new ArrayList<>();
        for (int i = 0; i < rangeCount; i++) {
            RangeItem rangeItem = new RangeItem();
            rangeItem.start = min + step * i;
            rangeItem.end = min + step * (i + 1);
            rangeItems.add(rangeItem);
        }
        return rangeItems;
    }

    /**
     * Loads every value of the column into an in-memory GeoTools feature collection with a single
     * attribute, jenksValues. It then evaluates the Jenks function on that collection for
     * rangeCount classes. int4 values stay Integer; everything else is parsed as double to match
     * the declared attribute type. One RangeItem is returned per class the classifier reports.
     */
    private List<RangeItem> calculateJenksRange(String datasetTableName, String fieldName, int rangeCount, String fieldType) {
        List<?> values = structureddataDao.selectColumnValues(datasetTableName, fieldName);
        FilterFactory2 factory = CommonFactoryFinder.getFilterFactory2();
        Literal literal = factory.literal(rangeCount);
        PropertyName property = factory.property("jenksValues");
        Function function = factory.function("Jenks", property, literal);

        String featureType = "id:0,jenksValues:double";
        if (fieldType.equalsIgnoreCase("int4")) {
            featureType = "id:0,jenksValues:int";
        }
        SimpleFeatureType type = null;
        try {
            type = DataUtilities.createType("jenksValues", featureType);
        } catch (SchemaException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        ListFeatureCollection myCollection = new ListFeatureCollection(type);
        for (int i = 0; i < values.size(); i++) {
            if (fieldType.equalsIgnoreCase("int4")) {
                SimpleFeature feature = SimpleFeatureBuilder.build(type,
                        new Object[]{i + 1, (Integer) values.get(i)}, "jenks" + i);
                myCollection.add(feature);
            } else {
                SimpleFeature feature = SimpleFeatureBuilder.build(type,
                        new Object[]{i + 1, Double.parseDouble(values.get(i).toString())}, "jenks" + i);
                myCollection.add(feature);
            }

        }

        RangedClassifier classifier = (RangedClassifier) function.evaluate(myCollection);
        List<RangeItem> rangeItems = new ArrayList<>();
        for (int i = 0; i < classifier.getSize(); i++) {
            RangeItem rangeItem = new RangeItem();
            rangeItem.start = (Comparable) classifier.getMin(i);
            rangeItem.end = (Comparable) classifier.getMax(i);
            rangeItems.add(rangeItem);
        }
        return rangeItems;
    }

    /**
     * Combines the metadata row with the portal item's file name. Items still in CREATED state
     * come back without their field lists or extent. Otherwise the comma-joined lists are split
     * back into lists. The extent is taken from the first geometry field whose bounding box is
     * found.
     */
    @Override
    public CommonDataMetaInfo getDataMetaInfo(String dataid) {
        CommonDataMetaInfo info = structureddataDao.selectDataMeta(dataid);
        if (info == null){
            return null;
        }
        DataItem dataItem = getDataItemComponent().getDataItemByDataId(Integer.valueOf(dataid));
        info.name = dataItem.fileName;

        if (dataItem.status == StoredItemInfo.Status.CREATED) {
            return info;
        }

        String fieldNamesStr = structureddataDao.selectDataMetaInfoField(dataid, "fieldnames");
        if (StringUtils.isNotBlank(fieldNamesStr)) {
            info.fieldNames = Tool.arrayToList(StringUtils.split(fieldNamesStr, ","));
        }

        String tableFieldNamesStr = structureddataDao.selectDataMetaInfoField(dataid, "tablefieldnames");
        if (StringUtils.isNotBlank(tableFieldNamesStr)) {
            info.tableFieldNames = Tool.arrayToList(StringUtils.split(
                    tableFieldNamesStr, ","));
        }

        String typeStr = structureddataDao.selectDataMetaInfoField(dataid, "type");
        if (StringUtils.isNotBlank(typeStr)) {
            info.type = typeStr;
        }

        String fieldTypesStr = structureddataDao.selectDataMetaInfoField(dataid, "fieldtypes");
        info.fieldTypes = new ArrayList<>();
        if (StringUtils.isNotBlank(fieldTypesStr)) {
            String[] typeStrs = StringUtils.split(fieldTypesStr, ",");
            for (int i = 0; i < typeStrs.length; i++) {
                FieldType fieldType = FieldType.valueOf(typeStrs[i]);
                info.fieldTypes.add(fieldType);
                if (Tool.isGeometryType(fieldType) && info.extent == null) {
                    // Uses the column at the same index as the geometry type, so tableFieldNames
                    // must already be filled and aligned.
                    String bbox = structureddataDao.selectDataExtent(info.tableName, info.tableFieldNames.get(i));
                    if (StringUtils.isNotBlank(bbox)
                            && StringUtils.contains(bbox, "BOX(")) {
                        // Parses the PostGIS box text "BOX(xmin ymin,xmax ymax)". For example,
                        // "BOX(1 2,3 4)" gives left 1, bottom 2, right 3 and top 4.
                        bbox = StringUtils.substringAfter(bbox, "BOX(");
                        bbox = StringUtils.substringBeforeLast(bbox, ")");
                        String[] bounds = StringUtils.split(bbox, ",");
                        Rectangle2D extent = new Rectangle2D();
                        extent.setLeft(Double.parseDouble(StringUtils.split(bounds[0], " ")[0]));
                        extent.setBottom(Double.parseDouble(StringUtils.split(bounds[0], " ")[1]));
                        extent.setRight(Double.parseDouble(StringUtils.split(bounds[1], " ")[0]));
                        extent.setTop(Double.parseDouble(StringUtils.split(bounds[1], " ")[1]));
                        info.extent = extent;
                    }
                }
            }
        }
        return info;
    }

    /**
     * Same list parsing as getDataMetaInfo, but without the portal item lookup, the type field or
     * the extent query.
     */
    @Override
    public CommonDataMetaInfo getSimpleDataMetaInfo(String dataid) {
        CommonDataMetaInfo info = structureddataDao.selectDataMeta(dataid);
        if (info == null){
            return null;
        }

        String fieldNamesStr = structureddataDao.selectDataMetaInfoField(dataid, "fieldnames");
        if (StringUtils.isNotBlank(fieldNamesStr)) {
            info.fieldNames = Tool.arrayToList(StringUtils.split(fieldNamesStr, ","));
        }

        String tableFieldNamesStr = structureddataDao.selectDataMetaInfoField(dataid, "tablefieldnames");
        if (StringUtils.isNotBlank(tableFieldNamesStr)) {
            info.tableFieldNames = Tool.arrayToList(StringUtils.split(tableFieldNamesStr, ","));
        }

        String fieldTypesStr = structureddataDao.selectDataMetaInfoField(dataid, "fieldtypes");
        info.fieldTypes = new ArrayList<>();
        if (StringUtils.isNotBlank(fieldTypesStr)) {
            String[] typeStrs = StringUtils.split(fieldTypesStr, ",");
            for (int i = 0; i < typeStrs.length; i++) {
                FieldType fieldType = FieldType.valueOf(typeStrs[i]);
                info.fieldTypes.add(fieldType);
            }
        }
        return info;
    }

    @Override
    public void updateDataFieldNamesAndType(CommonDataMetaInfo info) {
        updateDataFieldNames(info.id, info.fieldNames);
        updateDataFieldTypes(info.id, info.fieldTypes);
        updateDataTableFieldNames(info.id, info.tableFieldNames);
    }

    @Override
    public byte[] getDatasetTile(TileQueryParameter tileQueryParameter) {
        Map<String, Object> result = structureddataDao.getDataTile(tileQueryParameter);
        return extractTileBytes(result);
    }

    @Override
    public byte[] getPointOnSurfaceTile(TileQueryParameter tileQueryParameter) {
        Map<String, Object> result = structureddataDao.getPointOnSurfaceTile(tileQueryParameter);
        return extractTileBytes(result);
    }

    /**
     * For pixel-unit cells sized 1 to 4096, the bucket count is 4096 divided by the cell size and
     * rounded. A size of 64 gives 64 buckets and a size of 3 gives 1365. Any other setting uses
     * 4096.
     */
    @Override
    public byte[] getAggregationDatasetTile(TileAggregationQueryParameter tileQueryParameter) {
        int bucketsCount;

        if (null != tileQueryParameter.pixelGroupBy &&
                PixelGroupBy.AggCellUnit.PX.equals(tileQueryParameter.pixelGroupBy.aggCellUnit)
                && tileQueryParameter.pixelGroupBy.aggCellSize > 0 && tileQueryParameter.pixelGroupBy.aggCellSize <= 4096) {
            bucketsCount = (int) Math.round(4096 / (double) tileQueryParameter.pixelGroupBy.aggCellSize);
        } else {
            bucketsCount = 4096;
        }
        tileQueryParameter.bucketsCount = bucketsCount;
        Map<String, Object> result = structureddataDao.getAggregationTile(tileQueryParameter);
        return extractTileBytes(result);
    }

    /**
     * Returns an empty array, not null, when the DAO gives no row or no "tile" value.
     */
    private byte[] extractTileBytes(Map<String, Object> result) {
        byte[] tile = new byte[0];
        if (null != result && result.containsKey("tile") && result.get("tile") != null) {
            tile = (byte[]) result.get("tile");
        }
        return tile;
    }

    /**
     * Returns an empty page when no fields are requested. Otherwise each record becomes a value
     * list in the same order as the requested fields. The total comes from the table name alone,
     * so it counts every row in the table.
     */
    @Override
    public Page<Object> getDatasetRecords(RecordSearchParameter param) {
        Page<Object> page = new Page<>();
        if (CollectionUtils.isEmpty(param.tableFieldNames))
            return page;
        page.currentPage = param.currentPage;
        page.pageSize = param.pageSize;
        page.total = structureddataDao.selectDataRecordTotalCount(param.dataTableName);
        List<Map<String, Object>> maps = structureddataDao.selectDataRecords(param);
        page.content = new ArrayList<Object>();
        List<String> tableFieldNames = param.tableFieldNames.stream().map(i -> {
            // For a select expression such as "x as y", results are keyed by the alias, so the
            // alias with spaces removed is used for lookup.
            if (i.contains(" as ")) {
                String[] temp = i.split(" as ");
                if (temp.length == 2) {
                    temp[1] = temp[1].replace(" ", "");
                    return temp[1];
                }
            }
            return i;
        }).collect(Collectors.toList());

        for (Map<String, Object> map : maps) {
            List<Object> values = new ArrayList<Object>();
            for (String tableFiledname : tableFieldNames) {
                values.add(map.get(tableFiledname));
            }
            page.content.add(values);
        }

        return page;
    }

    /**
     * numberMatched comes from a separate count query, while numberReturned is the number of rows
     * actually fetched.
     */
    @Override
    public OGCFeatureCollection queryFeatureCollection(FeatureFilterParameter param, CommonDataMetaInfo info){
        OGCFeatureCollection featureCollection = new OGCFeatureCollection();
        featureCollection.numberMatched = structureddataDao.selectRecordCountByFeatureFilter(param);
        List<Map<String, Object>> maps = structureddataDao.selectRecordsByFeatureFilter(param);
        Feature[] features = toFeatures(maps, info);
        featureCollection.features(features);
        featureCollection.numberReturned = features.length;
        setTimeStamp(featureCollection);
        return featureCollection;
    }

    /**
     * Turns each result row into a feature. smpid becomes the feature id and must be an Integer.
     * The first value whose text resolves to a geometry type becomes the geometry. All other
     * columns are renamed to their display names through the aligned metadata lists, so every
     * non-geometry column returned must appear in info.tableFieldNames.
     */
    private Feature[] toFeatures(List<Map<String, Object>> datas, CommonDataMetaInfo info){
        Feature[] features = new Feature[datas.size()];
        for(int i = 0; i < datas.size(); i++){
            Feature feature = new Feature();
            Map<String, Object> props = new HashMap<String, Object>();

            for(Map.Entry<String, Object> entry : datas.get(i).entrySet()){
                if(SMPID_COLUMN.equalsIgnoreCase(entry.getKey())){
                    feature.id(((Integer)entry.getValue()).toString());
                }
                if(feature.geometry == null && com.torrerio.iportal.structureddata.utils.Tool.isGeometryType(com.torrerio.iportal.structureddata.utils.Tool.resolveFieldType(entry.getValue().toString()))){
                    feature.geometry(FeatureConvertor.resolveGeometry(entry.getValue().toString()));
                    continue;
                }

                int fieldIndex = info.tableFieldNames.indexOf(entry.getKey());
                props.put(info.fieldNames.get(fieldIndex), entry.getValue());
            }

            feature.properties(props);

            fillMissingProperties(feature, info);

            features[i] = feature;
        }

        return features;
    }

    /**
     * scope is the sampling fraction computed in outputToPng and passed to the DAO with the same
     * filter.
     */
    private FeatureCollection queryFeaturesBySample(FeatureFilterParameter param, CommonDataMetaInfo info, double scope) {
        List<Map<String, Object>> datas = structureddataDao.selectRecordsByFeatureFilter(param, scope);
        Feature[] features = toFeatures(datas, info);
        FeatureCollection featureCollection = new FeatureCollection();
        featureCollection.features = features;
        return featureCollection;
    }

    /**
     * Adds each non-geometry field other than smpid as a null property when the row lacked it, so
     * every feature carries the same property keys.
     */
    private void fillMissingProperties(Feature feature, CommonDataMetaInfo info) {
        if (feature.properties == null)
            feature.properties = new HashMap<>();
        for (int i = 0; i < info.fieldNames.size(); i++) {
            String fieldName = info.fieldNames.get(i);
            FieldType fieldType = info.fieldTypes.get(i);
            if (!fieldName.equals(SMPID_COLUMN) && !com.torrerio.iportal.structureddata.utils.Tool.isGeometryType(fieldType)) {
                if (!feature.properties.containsKey(fieldName)) {
                    feature.properties.put(fieldName, null);
                }
            }
        }
    }

    /**
     * A new SimpleDateFormat is built per call because the class is not thread-safe. The pattern
     * gives UTC time to the second with a literal Z.
     */
    private void setTimeStamp(OGCFeatureCollection featureCollection){
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String utcTime = sdf.format(new Date());
        featureCollection.timeStamp = utcTime;
    }

    private void setNameFromFile(CommonDataContentInfo info, File file) {
        // Strips only the last extension, so "roads.csv" becomes "roads". A name with no dot is
        // kept whole.
        info.name = StringUtils.substringBeforeLast(file.getName(), ".");
    }

    @Override
    public Integer getDataRecordTotalCount(String dataTableName) {
        return structureddataDao.selectDataRecordTotalCount(dataTableName);
    }

    @Override
    public boolean updateFeature(Feature feature, CommonDataMetaInfo info, String geometryTableFieldName,
                                 Geometry jsonGeometry) {
        return structureddataDao.updateFeature(feature, info, geometryTableFieldName, jsonGeometry);
    }

    /**
     * Success depends on the DAO writing the generated key back into the param map as "id". That
     * key is then copied onto the feature.
     */
    @Override
    public boolean createFeature(Feature feature, CommonDataMetaInfo info, String geometryTableFieldName,
                                 Geometry jsonGeometry) {
        Map<String, Object> param = buildInsertParams(feature, info, geometryTableFieldName,
                jsonGeometry);
        structureddataDao.insertDataRow(param);
        if (param.containsKey("id")) {
            feature.id = param.get("id").toString();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean deleteFeature(Object id, CommonDataMetaInfo info) {
        return structureddataDao.deleteFeatures(Collections.singletonList(id), info);
    }

    @Override
    public boolean checkFeatureIdExist(CommonDataMetaInfo info, String id){
        return structureddataDao.checkFeatureIdExist(info.tableName, id);
    }

    /**
     * Any exception from the version query is treated as no connection.
     */
    @Override
    public boolean checkPostgisConnect(){
        try {
            structureddataDao.getPostgisVersion();
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Builds two aligned lists of column names and value descriptors. Each descriptor marks
     * whether its value is a geometry. feature.properties must be non-null.
     */
    private Map<String, Object> buildInsertParams(Feature feature, CommonDataMetaInfo info,
                                                  String geometryTableFieldName, Geometry jsonGeometry) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put(DATASET_TABLE_NAME_KEY, info.tableName);

        List<String> fieldNames = new ArrayList<String>();
        List<Object> fieldValues = new ArrayList<Object>();
        param.put("fieldNames", fieldNames);
        param.put("fieldValues", fieldValues);

        feature.properties.forEach((k, v) -> {
            Map<String, Object> valueInfo = new HashMap<String, Object>();
            valueInfo.put("isGeometry", false);
            valueInfo.put("fieldValue", v);

            fieldNames.add(k);
            fieldValues.add(valueInfo);
        });

        if (StringUtils.isNotBlank(geometryTableFieldName) && jsonGeometry != null) {

            fieldNames.add(geometryTableFieldName);

            Map<String, Object> geometryColumnParams = new HashMap<String, Object>();
            geometryColumnParams.put("isGeometry", true);
            // The geometry is passed as SQL text in EWKT form. For EPSG 4326 and a point it reads
            // st_geomfromtext('SRID=4326;POINT (1 2)').
            geometryColumnParams.put("fieldValue", "st_geomfromtext('SRID=" + info.epsgCode + ";" + jsonGeometry.toString() + "')");
            fieldValues.add(geometryColumnParams);
        }
        return param;
    }

    /**
     * Starts one plain thread per id instead of using the pool, and returns at once. A failed
     * render gives a null path, which is still passed to updateThumbnailByDataId.
     */
    @Override
    public void createThumbnail(List<String> dataids) {
        if (CollectionUtils.isEmpty(dataids))
            return;
        for (String id : dataids) {
            new Thread(() -> {
                String thumbnail = outputToPng(id);
                this.getDataItemComponent().updateThumbnailByDataId(Integer.parseInt(id), thumbnail);
            }).start();
        }
    }

    /**
     * Renders a dataset to data<id>.png under the application's thumbnail folder and returns the
     * relative path. Returns null when there is no geometry field, no extent, no folder, or an
     * error during writing. Width is fixed at 800 and height follows the extent's aspect ratio: a
     * 100 by 50 extent gives 800 by 400.
     */
    @Override
    public String outputToPng(String dataid) {
        CommonDataMetaInfo info = getDataMetaInfo(dataid);

        int geoIndex = findGeometryFieldIndex(info.fieldTypes);

        if (geoIndex == -1 || info.extent == null)
            return null;

        int imageWidth = 800;//image width in pixels
        int imageHeight = imageWidth;

        double heightToWidth = info.extent.height() / info.extent.width();
        // A height or width below 1e-6 would give a zero or huge height, so a square image is kept
        // instead.
        if (info.extent.height() > 1e-6 && info.extent.width() > 1e-6) imageHeight = (int) (imageWidth * heightToWidth);

        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle outputArea = new Rectangle(imageWidth, imageHeight);

        String thumbnailsDir = "./resources/thumbnail/data";
        File baseDir = new File(com.torrerio.services.util.Tool.getApplicationPath(thumbnailsDir));
        if (!baseDir.exists()) {
            try {
                FileUtils.forceMkdir(baseDir);
            } catch (IOException e) {
                return null;
            }
        }

        String fileName = "data" + dataid + ".png";

        File file = new File(baseDir.getAbsolutePath(), fileName);

        String filePath = thumbnailsDir + "/" + fileName;

        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             ImageOutputStream toClient = ImageIO.createImageOutputStream(fileOutputStream)) {
            FeatureFilterParameter queryParam = new FeatureFilterParameter();
            queryParam.filterProperties = new HashMap<String, Object>();
            // This first query fetches one row only to learn numberMatched, the total count used
            // for sampling.
            queryParam.limit = 1;
            queryParam.dataTableName = info.tableName;
            queryParam.offset = 0;
            queryParam.fieldInfos = com.torrerio.iportal.structureddata.utils.Tool.parseFieldInfos(info);

            OGCFeatureCollection featureCollection = queryFeatureCollection(queryParam, info);

            double scope = 1.0;
            // For 10000 matching features the fraction is 2000 / 10000 = 0.2. For 2000 or fewer it
            // stays 1.0.
            if (featureCollection.numberMatched > MAX_SAMPLE_COUNT) {
                scope = (double) MAX_SAMPLE_COUNT / featureCollection.numberMatched;
            }
            FeatureCollection result = queryFeaturesBySample(queryParam, info, scope);

            renderToImage(result, info, imageWidth, imageHeight, graphics, outputArea);
            ImageIO.write(image, "png", toClient);
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
            filePath = null;
        }
        return filePath;
    }

    /**
     * Round-trips the features through GeoJSON into a GeoTools collection and paints them into the
     * given graphics. Errors are logged and not rethrown, so outputToPng still writes whatever was
     * drawn. The map content is always disposed.
     */
    private void renderToImage(FeatureCollection fc, CommonDataMetaInfo info, int imageWidth, int imageHeight,
                               Graphics2D graphics, Rectangle outputArea) {
        MapContent map = new MapContent();
        try {
            String geojson = JsonConverter.toJson(fc);
            FeatureJSON json = new FeatureJSON();
            org.geotools.feature.FeatureCollection collection = json.readFeatureCollection(geojson);
            Style style = createStyle(collection);
            Layer layer = new FeatureLayer(collection, style);
            map.addLayer(layer);
            double width = info.extent.getRight() - info.extent.getLeft();
            // Adds a 5% margin on each side; an extent from 10 to 20 is drawn from 9.5 to 20.5.
            // When the width is near zero, as for a single point, the margin becomes 1% of the
            // right coordinate instead (0.2 for a right edge of 20).
            double deltaWidth = width * 0.05;
            if (deltaWidth < 1e-6) {
                deltaWidth = info.extent.getRight() * 0.01;
            }
            double height = info.extent.getTop() - info.extent.getBottom();
            double deltaHeight = height * 0.05;
            if (deltaHeight < 1e-6) {
                deltaHeight = info.extent.getTop() * 0.01;
            }
            ReferencedEnvelope mapBounds = new ReferencedEnvelope(info.extent.getLeft() - deltaWidth,
                    info.extent.getRight() + deltaWidth, info.extent.getBottom() - deltaHeight,
                    info.extent.getTop() + deltaHeight, collection.getBounds().getCoordinateReferenceSystem());
            map.getViewport().setMatchingAspectRatio(true);
            //图片大小
            Rectangle screenArea = new Rectangle(imageWidth, imageHeight);
            map.getViewport().setScreenArea(screenArea);
            map.getViewport().setBounds(mapBounds);
            GTRenderer renderer = new StreamingRenderer();
            LabelCacheImpl labelCache = new LabelCacheImpl();
            Map<Object, Object> rendererParams = renderer.getRendererHints();
            if (rendererParams == null) {
                rendererParams = new HashMap<>();
            }
            rendererParams.put("labelCache", labelCache);
            renderer.setRendererHints(rendererParams);

            renderer.setMapContent(map);

            renderer.paint(graphics, outputArea, mapBounds);
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
        } finally {
            map.dispose();
        }

    }

    /**
     * Starts from GeoTools' simple style for the schema and edits its first symbolizer in place.
     * The returned style carries those changes. Lines get a set color and width 1, polygons a fill
     * and a thin white stroke, and points a 5-pixel circle mark.
     */
    private Style createStyle(org.geotools.feature.FeatureCollection<SimpleFeatureTypeImpl, SimpleFeatureImpl> collection) {
        Style style = SLD.createSimpleStyle(collection.getSchema());
        Symbolizer symbolizer = style.featureTypeStyles().get(0).rules().get(0).getSymbolizers()[0];
        if (symbolizer instanceof LineSymbolizerImpl) {
            StrokeImpl stroke = (StrokeImpl) ((LineSymbolizerImpl) symbolizer).getStroke();
            FilterFactory2 ff2 = CommonFactoryFinder.getFilterFactory2();
            stroke.setColor("#4CC8A3");
            stroke.setWidth(ff2.literal(1f));
        } else if (symbolizer instanceof PolygonSymbolizerImpl) {
            StyleFactory factory = CommonFactoryFinder.getStyleFactory();
            FilterFactory2 ff2 = CommonFactoryFinder.getFilterFactory2();
            FeatureTypeStyle newFts = factory.createFeatureTypeStyle();
            Stroke strokeStyle = factory.createStroke(ff2.literal(new Color(255, 255, 255)), ff2.literal(0.1f), ff2.literal(1f));
            Fill fill = factory.createFill(ff2.literal(new Color(0x826dba)), ff2.literal(0.9f));
            Rule rule = factory.createRule();
            PolygonSymbolizerImpl polygonSymbolizer = (PolygonSymbolizerImpl) symbolizer;
            polygonSymbolizer.setFill(fill);
            polygonSymbolizer.setStroke(strokeStyle);
            rule.setName("ruleName");
            rule.symbolizers().add(symbolizer);
            newFts.rules().add(rule);
        } else if (symbolizer instanceof PointSymbolizerImpl) {
            StyleFactory factory = CommonFactoryFinder.getStyleFactory();
            FilterFactory2 ff2 = CommonFactoryFinder.getFilterFactory2();
            FeatureTypeStyle newFts = factory.createFeatureTypeStyle();
            Mark mark = factory.getCircleMark();
            Stroke strokeStyle = factory.createStroke(ff2.literal(new Color(255, 255, 255)), ff2.literal(0.5f), ff2.literal(1f));
            Fill fill = factory.createFill(ff2.literal(new Color(0xee4d5a)), ff2.literal(0.9f));
            mark.setStroke(strokeStyle);
            mark.setFill(fill);
            Graphic graphic = factory.createDefaultGraphic();
            graphic.graphicalSymbols().clear();
            graphic.graphicalSymbols().add(mark);
            graphic.setSize(ff2.literal(5f));
            PointSymbolizerImpl pointSymbolizer = (PointSymbolizerImpl) symbolizer;

            pointSymbolizer.setGraphic(graphic);
            Rule rule = factory.createRule();
            rule.setName("ruleName");
            rule.symbolizers().add(symbolizer);
            newFts.rules().add(rule);
        }
        return style;
    }

    /**
     * Returns the index of the first geometry type, or -1 for a null or empty list or when no type
     * is geometric.
     */
    private int findGeometryFieldIndex(List<FieldType> fieldTypes) {
        if (CollectionUtils.isNotEmpty(fieldTypes)) {
            for (int i = 0; i < fieldTypes.size(); i++) {
                if (Tool.isGeometryType(fieldTypes.get(i)))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Blank credentials or database return false. The user is granted the system tables that exist
     * both in the database and in the constant set, since retainAll keeps only shared names. The
     * user also gets the tables of the given data ids; null ids and ids without metadata or a
     * table name are skipped.
     */
    @Override
    public boolean createReadOnlyUser(String username, String password, String database, List<Integer> dataids) {
        if(StringUtils.isAnyBlank(username, password, database))
            return false;

        Set<String> tables = structureddataDao.selectAllTableNames();
        tables.retainAll(Constant.SUPERMAP_POSTGIS_DATASOURCE_SYSTEM_TABLE);
        Set<String> dataTables = new HashSet<>();

        if(CollectionUtils.isNotEmpty(dataids)){
            for(Integer dataid : dataids){
                if(dataid == null)
                    continue;

                CommonDataMetaInfo info = structureddataDao.selectDataMeta(dataid.toString());

                if(info != null && StringUtils.isNotBlank(info.tableName)){
                    dataTables.add(info.tableName);
                }
            }
        }

        return structureddataDao.createReadOnlyUser(username, password, database, tables, dataTables);
    }

    @Override
    public boolean deleteReadOnlyUser(String username, String adminuser, String database){
        if(StringUtils.isAnyBlank(username, adminuser, database)){
            return false;
        }

        // A user that does not exist counts as already deleted.
        if(!structureddataDao.checkUser(username)){
            return true;
        }

        return structureddataDao.deleteReadOnlyUser(username, adminuser, database);
    }

    @Override
    public boolean canLinkedTable(String tableName){
        // A blank name returns false without querying the database.
        return StringUtils.isNotBlank(tableName) && structureddataDao.checkTableExists(tableName);
    }

    /**
     * Registers an existing table as a dataset. A serial smpid column is added when the table has
     * none, and the type lookup returns blank in that case. Column names are normalized and
     * renamed when they change, metadata is written, and the portal item is marked OK.
     */
    @Transactional
    @Override
    public boolean linkedTable(Integer dataId, LinkedTableDataParameter parameter){
        String smpidType = structureddataDao.selectColumnDataType(parameter.tableName, SMPID_COLUMN);
        if(StringUtils.isBlank(smpidType)){
            Map<String, Object> map = new HashMap<>();
            map.put("tableName", parameter.tableName);
            map.put("columnName", SMPID_COLUMN);
            map.put("columnDef", "serial");
            structureddataDao.addColumn(map);
        }

        List<Map<String, String>> nameAndTypes = structureddataDao.selectColumnNameAndTypes(parameter.tableName);
        List<String> tableFieldNames = new ArrayList<String>();
        List<String> fieldNames = new ArrayList<String>();
        List<FieldType> fieldTypes = new ArrayList<FieldType>();
        for(Map<String, String> ml : nameAndTypes){
            List<String> keys = new ArrayList<>(ml.keySet());
            // Same key-order assumption as in refreshDataMetaInfo: index 0 is the type and index 1
            // is the column name.
            String tableFieldName = ml.get(keys.get(1));
            String typeName = ml.get(keys.get(0));

            String newTableFieldName = Tool.resolveColumnName(tableFieldName);
            tableFieldNames.add(newTableFieldName);
            // The type is resolved before the rename below, so a geometry sample query still uses
            // the column's current name.
            fieldTypes.add(resolveFieldTypes(parameter.tableName, tableFieldName, typeName));
            // The display name keeps the original column name, minus a leading byte order mark if
            // present.
            fieldNames.add(tableFieldName.startsWith("\uFEFF") ? tableFieldName.substring(1) : tableFieldName);

            if(!tableFieldName.equals(newTableFieldName)){
                Map<String, Object> map = new HashMap<>();
                map.put("tableName", parameter.tableName);
                map.put("oldColumnName", tableFieldName);
                map.put("newColumnName", newTableFieldName);
                structureddataDao.renameColumn(map);
            }
        }

        CommonDataMetaInfo info = new CommonDataMetaInfo();

        info.name = parameter.tableName;
        info.epsgCode = parameter.epsgCode;
        info.tableName = parameter.tableName;
        info.id = dataId.toString();
        info.tableFieldNames = tableFieldNames;
        info.fieldNames = fieldNames;
        info.fieldTypes = fieldTypes;
        structureddataDao.insertDataMetaInfo(info);

        return getDataItemComponent().updateStatus(dataId, StoredItemInfo.Status.OK);
    }

    @PreDestroy
    public void destroy() {
        // Lets queued insert tasks finish but accepts no new ones. It does not wait for them to
        // complete.
        executor.shutdown();
    }
}
