/*
 * Serves the REST endpoints for structured datasets: uploading and previewing a file, importing it
 * into a database table, deleting datasets, spatializing coordinate columns, vector and
 * aggregation tiles, field statistics, and OGC-style feature reads and edits. Storage work goes to
 * the component from StorageManager. This class checks request parameters and maps user field
 * names to table field names through three parallel lists in each dataset's meta info: fieldNames,
 * tableFieldNames and fieldTypes. Upload must come before import: upload writes one file into a
 * random folder under the temp directory, and import reads the first file there and deletes the
 * folder.
 */
package com.torrerio.iportal.structureddata.rest.resources;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.common.converter.CsvConvertor;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.structureddata.commontypes.AggregationType;
import com.torrerio.iportal.structureddata.commontypes.DataImportParameter;
import com.torrerio.iportal.structureddata.commontypes.FeatureFilterParameter;
import com.torrerio.iportal.structureddata.commontypes.FieldInfo;
import com.torrerio.iportal.structureddata.commontypes.InsertRowResult;
import com.torrerio.iportal.structureddata.commontypes.LinkedTableDataParameter;
import com.torrerio.iportal.structureddata.commontypes.OGCFeatureCollection;
import com.torrerio.iportal.structureddata.commontypes.Page;
import com.torrerio.iportal.structureddata.commontypes.PixelGroupBy;
import com.torrerio.iportal.structureddata.commontypes.RangeItem;
import com.torrerio.iportal.structureddata.commontypes.RangeMode;
import com.torrerio.iportal.structureddata.commontypes.RecordSearchParameter;
import com.torrerio.iportal.structureddata.commontypes.SpatialReference;
import com.torrerio.iportal.structureddata.commontypes.SpatializeParameter;
import com.torrerio.iportal.structureddata.commontypes.TileAggregationQueryParameter;
import com.torrerio.iportal.structureddata.commontypes.TileQueryParameter;
import com.torrerio.iportal.structureddata.commontypes.UniqueItem;
import com.torrerio.iportal.structureddata.commontypes.UploadResult;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.structureddata.rest.JaxrsResource;
import com.torrerio.iportal.structureddata.storage.StorageManager;
import com.torrerio.iportal.structureddata.utils.Tool;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.FieldType;
import com.torrerio.iportal.web.commontypes.LinkInfo;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponentBase;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.annotations.PATCH;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.geotools.data.jdbc.FilterToSQLException;
import org.geotools.filter.AttributeExpressionImpl;
import org.geotools.filter.GeometryFilterImpl;
import org.geotools.filter.LikeFilterImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.LogicFilterImpl;
import org.geotools.filter.MultiCompareFilterImpl;
import org.geotools.filter.function.FilterFunction_buffer;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.filter.text.ecql.ECQL;
import org.geotools.geojson.geom.GeometryJSON;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

/**
 * 大数据资源
 */
@JaxrsResource
public class StructureddataResource {

    /**
     * Message for HTTP 400 when a CQL filter cannot be parsed or encoded, its coordinates cannot
     * be transformed, or a buffer function's first argument is not a literal point.
     */
    public static final String BAD_CQL_ARGUMENT = "bad cql argument";
    /**
     * Thrown by extractGeometry when the request body has a geometry member that fails to parse
     * while the dataset does have a geometry field.
     */
    public static final String BAD_GEOMETRY_ERROR_MESSAGE = "bad geometry";

    /**
     * Looks up localized messages by the constants of the resource class with the same simple name
     * in the resource package; the logger below is built from it too.
     */
    private static TypedResourceManager<com.torrerio.iportal.structureddata.resource.StructureddataResource> resourceManager = new TypedResourceManager(com.torrerio.iportal.structureddata.resource.StructureddataResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(StructureddataResource.class, resourceManager);
    /**
     * Batch size for import: files are resolved and inserted this many records at a time, and each
     * page's error line indices are shifted by multiples of it when merged.
     */
    private static final int maxRecordsPerPage = 10000;

    /**
     * Names of the query parameters read by the tile, statistics and feature endpoints below.
     */
    private static final String epsgCodeParam = "epsgCode";
    private static final String limitParam = "limit";
    private static final String filterParam = "filter";
    private static final String filterLangParam = "filter-lang";
    private static final String countParam = "count";
    private static final String zxyFilterParam = "zxyFilter";
    private static final String aggTypeParam = "aggType";
    private static final String aggFieldParam = "aggField";
    private static final String pixelGroupByParam = "pixelGroupBy";
    /**
     * JSON member of a feature body that holds its GeoJSON geometry; read by extractGeometry for
     * create, replace and patch.
     */
    public static final String GEOMETRY = "geometry";
    /**
     * 属性排序字段名称校验。
     */
    private final Pattern sortFieldPattern = Pattern.compile("[+|-]?[A-Za-z_].*");
    /**
     * Square index extents keyed by the tile request's EPSG code, filled lazily by getIndexBounds
     * so the config file or fallback is consulted once per code for this instance.
     */
    protected Map<Integer, Rectangle2D> boundsCache = new HashMap<>();

    /**
     * Fetched from the StorageManager singleton on each call instead of being kept in a field.
     */
    private StructureddataComponent getStructureddataComponent() {
        return StorageManager.getInstance().getStructureddataComponent();
    }


    /**
     * 上传数据。
     *
     * @param request 待上传的数据
     */
    @POST
    @Path("/uploads/v1")
    public UploadResult uploadFile(@Context HttpServletRequest request) {
        // The file is written under the JVM temp directory, in a folder named by the uploadId, so
        // that importFile can later find it from that id alone.
        String tmpDir = System.getProperty("java.io.tmpdir");
        String uploadId = "";
        UploadResult result = new UploadResult();
        try {
            // Set before the multipart iterator is created, since the container applies the
            // encoding only to reads that happen after this call.
            request.setCharacterEncoding("UTF-8");
            ServletFileUpload upload = new ServletFileUpload();
            // Streaming parser: parts are read in order and only the first part is taken as the
            // data file; an upload with no parts is rejected at once.
            FileItemIterator iter = upload.getItemIterator(request);

            if (!iter.hasNext()) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "There is no file in upload request.");
            }
            FileItemStream item = iter.next();
            // Eight characters drawn from lowercase letters and digits; this string is both the
            // folder name and the id the client passes to the import endpoint.
            uploadId = RandomStringUtils.random(8, "abcdefghijklmnopqrstuvwxyz0123456789");
            File dir = new File(tmpDir, uploadId);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdir();
            }
            // FilenameUtils.getName keeps only the last path segment of the client's name, so
            // "dir/sub/data.csv" becomes "data.csv" and the file lands directly in the upload
            // folder.
            String fileName = FilenameUtils.getName(item.getName());
            // Rejects a name whose extension is blacklisted or, when a whitelist is configured,
            // not listed; see checkDataFileNameValid(String).
            this.checkDataFileNameValid(fileName);
            File uploadedFile = new File(dir.getCanonicalPath(), fileName);
            try (InputStream input = item.openStream();
                 FileOutputStream outputStream = new FileOutputStream(uploadedFile);) {
                IOUtils.copy(input, outputStream);
            }
            result.uploadId = uploadId;
            DataImportParameter importParameter = buildImportParameter(request);
            // Resolves only page 1 with up to 1000 records for the preview; the text after the
            // last dot picks the parser, e.g. "xlsx" for "a.b.xlsx".
            result.datas = Tool.resolve(uploadedFile, importParameter,
                    StringUtils.substringAfterLast(fileName, "."), 1, 1000, false);
            // 计算各个字段的实际类型，返回类型以供前端使用
            resolveFieldTypes(result.datas, importParameter);
            // Runs after field types are resolved; fails when there are no datasets or every
            // dataset has no records.
            if(isAllRecordsEmpty(result.datas)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "The file has no valid data!");
            }
            // Truncation comes after the emptiness check, so a dataset with 1000 resolved records
            // still counts as non-empty and then returns its first 20 as a subList view.
            if (CollectionUtils.isNotEmpty(result.datas)) {
                for (CommonDataContentInfo commonDataContentInfo : result.datas) {
                    // 预览最多返回20条记录
                    if (commonDataContentInfo.records.size() > 20) {
                        commonDataContentInfo.records = commonDataContentInfo.records.subList(0, 20);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure in the block, including the HttpExceptions thrown above, is rewrapped
            // as 400 with "Failed to upload file." prepended to its message.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Failed to upload file. " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Null and empty lists count as empty; otherwise the scan stops at the first dataset with a
     * non-empty records list and returns false.
     */
    private boolean isAllRecordsEmpty(List<CommonDataContentInfo> datas) {
        if(CollectionUtils.isEmpty(datas)) {
            return true;
        }
        boolean allEmpty = true;
        for (CommonDataContentInfo data : datas) {
            if(CollectionUtils.isNotEmpty(data.records)) {
                allEmpty = false;
                break;
            }
        }
        return allEmpty;
    }

    /**
     * Preview import options come from request parameters: a blank firstRowIsHead means true, a
     * blank separator means a comma, and fieldTypes is a JSON array of FieldType names. epsgCode
     * stays null when blank, and a non-numeric value throws NumberFormatException, which
     * uploadFile turns into a 400.
     */
    private DataImportParameter buildImportParameter(HttpServletRequest request) {
        DataImportParameter importParameter = new DataImportParameter();
        importParameter.fileEncoding = request.getParameter("fileEncoding");
        if (StringUtils.isNotBlank(request.getParameter(epsgCodeParam))) {
            // csv若不指定epsgCode，默认为4326
            importParameter.epsgCode = Integer.parseInt(request.getParameter(epsgCodeParam));
        }
        if (StringUtils.isNotBlank(request.getParameter("firstRowIsHead"))) {
            importParameter.firstRowIsHead = Boolean.parseBoolean(request.getParameter("firstRowIsHead"));
        } else {
            importParameter.firstRowIsHead = true;
        }
        if (StringUtils.isNotBlank(request.getParameter("separator"))) {
            importParameter.separator = request.getParameter("separator");
        } else {
            importParameter.separator = ",";
        }
        if (StringUtils.isNotBlank(request.getParameter("fieldTypes"))) {
            importParameter.fieldTypes = JSON.parseArray(request.getParameter("fieldTypes"), FieldType.class);
        }
        return importParameter;
    }

    /**
     * 导入数据。
     *
     * @param uploadId 上传标识
     */
    @POST
    @Path("/uploads/v1/{uploadId}/import")
    public MethodResult importFile(@Context HttpServletRequest request, @PathParam("uploadId") String uploadId,
                                   DataImportParameter importParameter) {
        String tmpDir = System.getProperty("java.io.tmpdir");
        String uploadDir = tmpDir + File.separator + uploadId + File.separator;
        // The canonical parent of the upload folder must be exactly the temp directory: "abc"
        // passes, while "../x" (parent is the temp directory's parent) or "a/b" (parent is tmp/a)
        // fails with 400.
        checkUploadDir(tmpDir, uploadDir);
        // The finally block always removes the upload folder, on the CSV path and on failure too;
        // a second import with the same uploadId then finds no folder, listFiles returns null, and
        // it fails with "can not find uploaded file.".
        try {
            MethodResult methodResult = null;
            List<CommonDataContentInfo> datas = null;
            String type = null;
            File file = null;
            try {
                // Only the first listed file is used; upload writes a single file per folder.
                File[] files = new File(uploadDir).listFiles();
                if (null != files && files.length > 0) {
                    file = files[0];
                }
                if (file == null) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "can not find uploaded file.");
                }
                type = StringUtils.substringAfterLast(file.getName(), ".");
                // CSV files take the streaming path in importFileCSV and return from here, so the
                // paged read and the table rollback below do not apply to them.
                if (StringUtils.equalsIgnoreCase("csv", type)) {
                    return importFileCSV(file, importParameter);
                }
                // Reads page 1 with up to maxRecordsPerPage records per dataset; later pages are
                // read by importMoreDataIfNecessary with the same file and type.
                datas = Tool.resolve(file, importParameter, type, 1, maxRecordsPerPage, true);
                // 计算各个字段的实际类型，响应实际类型以供前端使用
                resolveFieldTypes(datas, importParameter);
            } catch (Exception e) {
                // Any failure while locating or parsing the file, including
                // IllegalArgumentException from importFileCSV, becomes a 400 carrying the original
                // message.
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
            }
            List<CommonDataMetaInfo> metaInfos = new ArrayList<>();
            methodResult = new MethodResult();
            List<String> tableNames = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            // Applied before any table is created, so every metaInfo and content built below gets
            // a positive EPSG code; null, 0 or a negative value becomes 4326.
            if (importParameter.epsgCode == null || importParameter.epsgCode <= 0) {
                importParameter.epsgCode = 4326;
            }
            List<InsertRowResult> insertRowResults = new ArrayList<>();
            try {
                // Each dataset the file resolves to gets its table created and page 1 inserted;
                // metaInfos and insertRowResults are appended in the same order as datas, which
                // lets importMoreDataIfNecessary match later pages to tables by index.
                for (CommonDataContentInfo commonDataContentInfo : datas) {
                    CommonDataMetaInfo metaInfo = new CommonDataMetaInfo();
                    metaInfo.name = commonDataContentInfo.name;
                    createImportTable(importParameter, type, commonDataContentInfo, tableNames, ids, metaInfo);
                    commonDataContentInfo.epsgCode = metaInfo.epsgCode;
                    InsertRowResult insertRowResult = getStructureddataComponent().insertRows(metaInfo, commonDataContentInfo.records);
                    // The result is tagged with the new data id so the client can tell which
                    // dataset its error lines belong to.
                    insertRowResult.id = metaInfo.id;
                    insertRowResults.add(insertRowResult);
                    metaInfos.add(metaInfo);
                }
                // 导入后续数据（如果有）
                importMoreDataIfNecessary(metaInfos, datas, insertRowResults, importParameter, file, type);
                // Thumbnail creation runs after success is set but still inside the try, so if it
                // fails the tables and metadata made here are rolled back as well.
                methodResult.setSucceed(true);
                Map<String, Object> map = new HashMap();
                map.put("datas", metaInfos);
                map.put("insertRowResults", insertRowResults);
                methodResult.setCustomResult(map);
                // 生成缩略图
                getStructureddataComponent().createThumbnail(ids);
            } catch (Exception e) {
                // Rollback happens only when the database answers: every table in tableNames is
                // dropped and the metadata and portal items for all collected ids are deleted. If
                // it is unreachable, a 500 is returned and nothing is removed.
                boolean connected = StorageManager.getInstance().checkPostgisConnect();
                if (!connected) {
                    logger.info("can not connect postgis");
                    throw new HttpException(Status.SERVER_ERROR_INTERNAL, "can not connect postgis");
                } else {
                    for (String tableName : tableNames) {
                        getStructureddataComponent().dropTable(tableName);
                    }
                    getStructureddataComponent().deleteDataMeta(ids);
                    getStructureddataComponent().deleteDataItemInPortalStorage(ids);
                }
                logger.info("import data failed, exception is ", e);
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
            }
            return methodResult;
        } finally {
            // 删除上传文件夹
            deleteUploadDir(uploadDir);
        }
    }

    /**
     * The CSV is read once through one BufferedReader; each resolveCSV call continues where the
     * previous one stopped, in chunks of maxRecordsPerPage. The table is defined from the first
     * chunk's field names and types, later chunks are inserted into it, and their error line
     * indices are offset by the records already inserted and merged into one InsertRowResult.
     * IOException becomes IllegalArgumentException, which importFile reports as 400.
     */
    protected MethodResult importFileCSV(File inputFile, DataImportParameter importParameter) {
        try (InputStream inputStream = Files.newInputStream(inputFile.toPath());
             InputStreamReader reader = new InputStreamReader(inputStream, importParameter.fileEncoding);
             BufferedReader csvReader = new BufferedReader(reader)) {
            // import
            String type = "csv";
            // The first chunk's records decide the inferred field types, unless explicit
            // fieldTypes were given, and therefore the column types of the whole table.
            CommonDataContentInfo commonDataContentInfo = CsvConvertor.resolveCSV(csvReader, importParameter, 0, maxRecordsPerPage, false);
            resolveFieldTypes(Collections.singletonList(commonDataContentInfo), importParameter);

            List<CommonDataMetaInfo> metaInfos = new ArrayList<>();
            List<InsertRowResult> insertRowResults = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            MethodResult methodResult = new MethodResult();
            if (importParameter.epsgCode == null || importParameter.epsgCode <= 0) {
                importParameter.epsgCode = 4326;
            }
            List<String> tableNames = new ArrayList<>();
            // The dataset is named after the file's base name, e.g. "sales.csv" gives "sales".
            String datasetName = FilenameUtils.getBaseName(inputFile.getName());
            CommonDataMetaInfo commonDataMetaInfo = new CommonDataMetaInfo();
            commonDataContentInfo.name = datasetName;
            commonDataMetaInfo.name = datasetName;
            createImportTable(importParameter, type, commonDataContentInfo, tableNames, ids, commonDataMetaInfo);

            // A CSV yields a single dataset, so one merged result collects error lines from every
            // chunk; its lists start empty so addAll can append to them.
            InsertRowResult mergedInsertRowResult = new InsertRowResult();
            mergedInsertRowResult.id = commonDataMetaInfo.id;
            mergedInsertRowResult.emptyLines = new ArrayList<>();
            mergedInsertRowResult.fieldCountErrorLines = new ArrayList<>();
            mergedInsertRowResult.fieldTypeErrorLines = new ArrayList<>();
            commonDataContentInfo.epsgCode = commonDataMetaInfo.epsgCode;
            metaInfos.add(commonDataMetaInfo);

            int recordsPreviousDo = 0;
            // The header line was consumed by the first resolveCSV call, so every later chunk from
            // the same reader is parsed with its first line treated as data.
            importParameter.firstRowIsHead = false;
            // insert
            while (CollectionUtils.size(commonDataContentInfo.records) > 0) {
                InsertRowResult insertRowResult = getStructureddataComponent().insertRows(commonDataMetaInfo, commonDataContentInfo.records);
                // prev is an effectively final copy for the lambdas: with chunks of 10000, index 5
                // in the third chunk is reported as 20000 + 5 = 20005.
                int prev = recordsPreviousDo;
                mergedInsertRowResult.emptyLines.addAll(insertRowResult.emptyLines
                        .stream()
                        .map(recIndex -> prev + recIndex)
                        .collect(Collectors.toList()));
                mergedInsertRowResult.fieldCountErrorLines.addAll(insertRowResult.fieldCountErrorLines
                        .stream()
                        .map(recIndex -> prev + recIndex)
                        .collect(Collectors.toList()));
                mergedInsertRowResult.fieldTypeErrorLines.addAll(insertRowResult.fieldTypeErrorLines
                        .stream()
                        .map(recIndex -> prev + recIndex)
                        .collect(Collectors.toList()));
                // Counts records that were read, not physical file lines.
                recordsPreviousDo += commonDataContentInfo.records.size();
                // Returns a new content object, so its name is set again on the next line for the
                // dataset.
                commonDataContentInfo = CsvConvertor.resolveCSV(csvReader, importParameter, 0, maxRecordsPerPage, false);
                commonDataContentInfo.name = FilenameUtils.getBaseName(inputFile.getName());
            }
            insertRowResults.add(mergedInsertRowResult);
            Map<String, Object> map = new HashMap();
            map.put("datas", metaInfos);
            map.put("insertRowResults", insertRowResults);
            methodResult.setCustomResult(map);
            methodResult.setSucceed(true);
            // 生成缩略图
            getStructureddataComponent().createThumbnail(ids);
            return methodResult;
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Registers one dataset in a fixed order: the portal item (which supplies the id), the
     * metadata record, a table name built from the name and id, that name stored, the table
     * created, then the field lists stored with smpid prepended. The id and table name are
     * appended to ids and tableNames immediately, so importFile can undo partial work.
     */
    private void createImportTable(DataImportParameter importParameter, String type, CommonDataContentInfo commonDataContentInfo, List<String> tableNames, List<String> ids, CommonDataMetaInfo metaInfo) {
        metaInfo.epsgCode = importParameter.epsgCode;
        metaInfo.fieldNames = new ArrayList<>();
        // Duplicate user field names are made unique before being copied into metaInfo and used to
        // derive table field names.
        commonDataContentInfo.fieldNames = Tool.uniqueElement(commonDataContentInfo.fieldNames);
        metaInfo.fieldNames.addAll(commonDataContentInfo.fieldNames);
        // Different user names can collapse to one table name, e.g. "Name" and "name" both become
        // "name" after lowercasing, which is why the list is made unique again.
        metaInfo.tableFieldNames = toTableFieldNames(commonDataContentInfo.fieldNames);
        // metaInfo 中的tableFieldNames要做唯一化
        metaInfo.tableFieldNames = Tool.uniqueElement(metaInfo.tableFieldNames);
        metaInfo.fieldTypes = new ArrayList<>();
        metaInfo.fieldTypes.addAll(commonDataContentInfo.fieldTypes);
        // The id must exist before resolveTableName below, because the table name includes it.
        metaInfo.id = getStructureddataComponent().addDataItemInPortalStorage(metaInfo);
        metaInfo.type = type;
        ids.add(metaInfo.id);
        getStructureddataComponent().addDataMetaInfo(metaInfo);
        metaInfo.tableName = Tool.resolveTableName(Tool.useChineseSpell(metaInfo.name), metaInfo.id);
        // 在创建表之前要创建tableName
        getStructureddataComponent().updateDataTableName(metaInfo.id, metaInfo.tableName);
        // The table is created from metaInfo lists that do not yet hold smpid; the stored lists
        // get it afterwards.
        getStructureddataComponent().createTable(metaInfo);
        tableNames.add(metaInfo.tableName);
        // 字段名、表字段名和字段类型前加上smpid
        List<String> fieldNames = new ArrayList<>();
        // All three stored lists gain an entry at index 0 (name smpid, table field smpid, type
        // INT), which keeps them aligned and lets later lookups such as
        // fieldNames.indexOf("smpid") find the id column.
        fieldNames.add("smpid");
        fieldNames.addAll(commonDataContentInfo.fieldNames);
        getStructureddataComponent().updateDataFieldNames(metaInfo.id, fieldNames);
        List<String> tableFieldNames = new ArrayList<>();
        tableFieldNames.add("smpid");
        tableFieldNames.addAll(metaInfo.tableFieldNames);
        getStructureddataComponent().updateDataTableFieldNames(metaInfo.id, tableFieldNames);
        List<FieldType> fieldTypes = new ArrayList<>();
        fieldTypes.add(FieldType.INT);
        fieldTypes.addAll(commonDataContentInfo.fieldTypes);
        getStructureddataComponent().updateDataFieldTypes(metaInfo.id, fieldTypes);
    }

    private void checkUploadDir(String baseDir, String uploadDir) {
        try {
            // getCanonicalFile resolves ".." and links, so the parent comparison below is made on
            // real paths; an IOException here is also reported as 400.
            File base = new File(baseDir).getCanonicalFile();
            File dir = new File(uploadDir).getCanonicalFile();
            if (!base.equals(dir.getParentFile())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "can not find uploaded file.");
            }
        } catch (IOException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "can not find uploaded file.", e);
        }
    }

    /**
     * 删除导入相关的文件
     *
     * @param uploadDir 上传文件夹
     */
    private void deleteUploadDir(String uploadDir) {
        // forceDelete removes the folder and its contents recursively; any failure is only logged
        // so it cannot change the import response.
        try {
            FileUtils.forceDelete(new File(uploadDir));
        } catch (IOException e) {
            logger.error("delete file exception ! file path is: {}", uploadDir, e);
        }
    }

    /**
     * Replaces each dataset's fieldTypes list. Datasets that do not take the explicit request
     * types get types inferred from their own records by Tool.resolveFieldTypes. An empty or null
     * list returns without changes.
     */
    private void resolveFieldTypes(List<CommonDataContentInfo> datas, DataImportParameter importParameter) {
        if (CollectionUtils.isEmpty(datas)) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            CommonDataContentInfo data = datas.get(i);
            data.fieldTypes = new ArrayList<>();
            // 请求中指定的字段类型只用于第一份数据
            if (CollectionUtils.isNotEmpty(importParameter.fieldTypes) && i == 0) {
                data.fieldTypes.addAll(importParameter.fieldTypes);
            } else {
                data.fieldTypes.addAll(Tool.resolveFieldTypes(data.records));
            }
        }
    }

    protected void importMoreDataIfNecessary(List<CommonDataMetaInfo> metaInfos, List<CommonDataContentInfo> datas, List<InsertRowResult> insertRowResults,
                                             DataImportParameter importParameter, File file, String type) {
        // Continuation is decided two ways: any dataset whose page 1 is exactly full, or below,
        // any dataset reporting a totalRecordCount larger than what was read.
        boolean importMoreData = needImportMoreData(datas, maxRecordsPerPage);
        // Starts from the first dataset's page size and is raised to the largest totalRecordCount
        // found; used only to compute the page count.
        int totalRecordCount = datas.get(0).records.size();
        for (CommonDataContentInfo commonDataContentInfo : datas) {
            if (commonDataContentInfo.totalRecordCount > commonDataContentInfo.records.size()) {
                importMoreData = true;
            }
            if (commonDataContentInfo.totalRecordCount > totalRecordCount) {
                totalRecordCount = commonDataContentInfo.totalRecordCount;
            }
        }
        if (importMoreData) {
            // E.g. a totalRecordCount of 25000 gives ceil(2.5) = 3 pages, so pages 2 and 3 are
            // read.
            int totalPageCount = (int) Math.ceil(totalRecordCount / (maxRecordsPerPage * 1.0));
            int currentPageNum = 2;
            // Runs while the page number is within the computed count or the previous page was
            // full; if page 3 of the example holds exactly 10000 records, page 4 is read as well.
            while (currentPageNum <= totalPageCount || importMoreData) {
                // Resolves only the requested page, and it must yield datasets in the same order
                // as page 1 so that index i addresses the same table.
                List<CommonDataContentInfo> moreData = Tool.resolve(file, importParameter, type, currentPageNum, maxRecordsPerPage, false);
                importMoreData = needImportMoreData(moreData, maxRecordsPerPage);
                for (int i = 0; i < moreData.size(); i++) {
                    // Datasets with no records on this page are skipped, so shorter datasets stop
                    // contributing while longer ones continue.
                    if (CollectionUtils.isNotEmpty(moreData.get(i).records)) {
                        InsertRowResult insertRowResult = getStructureddataComponent().insertRows(metaInfos.get(i), moreData.get(i).records);
                        InsertRowResult mergedResult = insertRowResults.get(i);
                        // Shifts page-relative indices to whole-file positions: on page 3, index 7
                        // becomes 2 × 10000 + 7 = 20007.
                        int indexOffset = (currentPageNum - 1) * maxRecordsPerPage;

                        mergedResult.emptyLines.addAll(insertRowResult.emptyLines
                                .stream()
                                .map(recordIndex -> indexOffset + recordIndex)
                                .collect(Collectors.toList()));
                        mergedResult.fieldCountErrorLines.addAll(insertRowResult.fieldCountErrorLines
                                .stream()
                                .map(recordIndex -> indexOffset + recordIndex)
                                .collect(Collectors.toList()));
                        mergedResult.fieldTypeErrorLines.addAll(insertRowResult.fieldTypeErrorLines
                                .stream()
                                .map(recordIndex -> indexOffset + recordIndex)
                                .collect(Collectors.toList()));
                    }
                }
                currentPageNum++;
            }
        }
    }

    /**
     * True when any dataset's page holds exactly pageSize records; a shorter page means that
     * dataset has ended. A null or empty list gives false. A last page that is exactly full causes
     * one more read that returns nothing and stops.
     */
    protected boolean needImportMoreData(List<CommonDataContentInfo> datas, int pageSize) {
        if (CollectionUtils.isEmpty(datas)) {
            return false;
        }
        for (CommonDataContentInfo commonDataContentInfo : datas) {
            if (CollectionUtils.size(commonDataContentInfo.records) == pageSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * 转换为tableFieldName
     *
     * @param dataFieldNames 数据字段名
     * @return 表字段名
     */
    private List<String> toTableFieldNames(List<String> dataFieldNames) {
        // Each name goes through Tool.useChineseSpell, lowercasing, Tool.replaceSpecialChars, an
        // "smp_" prefix when it starts with a digit, and truncation to 56 characters. If the Tool
        // steps leave it unchanged, "2020Sales" becomes "smp_2020sales". The prefix is added
        // before truncating, so results never exceed 56 characters, and the output list keeps the
        // input's order and length.
        List<String> tableFieldNames = new ArrayList<>();
        if (CollectionUtils.isEmpty(dataFieldNames)) {
            return tableFieldNames;
        }
        for (int i = 0; i < dataFieldNames.size(); i++) {
            String tableFieldName = Tool.useChineseSpell(dataFieldNames.get(i));
            tableFieldName = tableFieldName.toLowerCase();
            tableFieldName = Tool.replaceSpecialChars(tableFieldName);
            // isNotEmpty guards charAt when the cleaned name is empty.
            if (StringUtils.isNotEmpty(tableFieldName) && Character.isDigit(tableFieldName.charAt(0))) {
                tableFieldName = "smp_" + tableFieldName;
            }
            if (tableFieldName.length() > 56) {
                tableFieldName = StringUtils.substring(tableFieldName, 0, 56);
            }
            tableFieldNames.add(tableFieldName);
        }
        return tableFieldNames;
    }

    @GET
    @Path("/structureddataconfig")
    public Map<String, Object> getStructuredataConfig() {
        // The connection check runs on each request; nothing is cached.
        Map<String, Object> config = new HashMap<>();
        config.put("isStorageAvailable", StorageManager.getInstance().checkPostgisConnect());
        return config;
    }

    /**
     * 根据dataid获取数据详细信息
     */
    @GET
    @Path("/{dataId}/structureddata")
    public CommonDataMetaInfo getDataDetail(@Context HttpServletRequest request, @PathParam("dataId") String dataid) {
        // Unknown ids give 404; known ones may get an analytics link attached before returning.
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        if (null == commonDataMetaInfo) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "dataid does not exist.");
        } else {
            commonDataMetaInfo = attachAnalyticsLink(request, commonDataMetaInfo);
        }
        return commonDataMetaInfo;
    }

    /**
     * 删除数据
     */
    @DELETE
    @Path("/structureddata")
    public MethodResult deleteDatas(@Context HttpServletRequest request) {
        // ids is a JSON array string, e.g. ["12","13"]; a malformed value makes JSON.parseArray
        // throw.
        String ids = request.getParameter("ids");
        if (StringUtils.isBlank(ids)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "please set data ids that need to be deleted.");
        }
        List<String> idsList = JSON.parseArray(ids, String.class);
        // Permission is checked for every id before anything is dropped, so one unauthorized id
        // rejects the whole request with nothing deleted.
        checkDeletePermissions(idsList);
        MethodResult methodResult = new MethodResult();
        // Tables are dropped only for ids with a stored table name; the reported success reflects
        // only the metadata deletion.
        for (String dataId : idsList) {
            String dataTableName = getStructureddataComponent().getDataTableName(dataId);
            if (StringUtils.isNotEmpty(dataTableName)) {
                getStructureddataComponent().dropTable(dataTableName);
            }
        }
        methodResult.setSucceed(getStructureddataComponent().deleteDataMeta(idsList));
        return methodResult;
    }

    private void checkDeletePermissions(List<String> idsList) {
        if (CollectionUtils.isEmpty(idsList)) {
            return;
        }
        for (String dataId : idsList) {
            checkHasDeletePermission(dataId);
        }
    }

    /**
     * 删除数据
     */
    @DELETE
    @Path("/{dataId}/structureddata")
    public MethodResult deleteData(@PathParam("dataId") String dataid) {
        // Same steps as the batch delete for one id: permission first, then drop the table if it
        // has one, then delete the metadata.
        checkHasDeletePermission(dataid);
        MethodResult methodResult = new MethodResult();
        String dataTableName = getStructureddataComponent().getDataTableName(dataid);
        if (StringUtils.isNotEmpty(dataTableName)) {
            getStructureddataComponent().dropTable(dataTableName);
        }
        methodResult.setSucceed(getStructureddataComponent().deleteDataMeta(Arrays.asList(dataid)));
        return methodResult;
    }

    /**
     * 获取dataset的字段名称、字段类型
     *
     * @param dataid 数据id
     * @return 字段信息
     */
    @GET
    @Path("/{dataId}/structureddata/fields")
    public List<FieldInfo> getDataFields(@PathParam("dataId") String dataid) {
        // Pairs names and types by index, relying on the aligned lists; imported data therefore
        // lists smpid with type INT first.
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        if (null == commonDataMetaInfo) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "dataid does not exist.");
        }
        List<FieldInfo> fieldInfos = new ArrayList<>();
        for (int i = 0; i < commonDataMetaInfo.fieldNames.size(); i++) {
            fieldInfos.add(new FieldInfo(commonDataMetaInfo.fieldNames.get(i), commonDataMetaInfo.fieldTypes.get(i)));
        }
        return fieldInfos;
    }

    /**
     * Passes when the subject holds either permission string, each embedding the data id twice;
     * for id 12 the first is "iportal:datas:12:delete@data:12". It guards spatialization, feature
     * edits and table linking as well as deletes, and failure gives 401.
     */
    protected void checkHasDeletePermission(String dataid) {
        Subject subject = ThreadContext.getSubject();
        if (!subject.isPermitted(String.format("iportal:datas:%s:delete@data:%s", dataid, dataid))
                && !subject.isPermitted(String.format("portal:admin:data/%s@manager:data:%s", dataid, dataid))) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "no permission");
        }
    }

    /**
     * Called before the request body's geometry or properties are examined, so an unknown id gives
     * 404 ahead of any 400 about the content.
     */
    private void checkFeatureExists(CommonDataMetaInfo metaInfo, String id) {
        if (!getStructureddataComponent().checkFeatureIdExist(metaInfo, id)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "Feature with id " + id + " is not found");
        }
    }

    /**
     * Builds a filter matching one feature on smpid, with the id string converted to smpid's
     * stored type, e.g. "42" becomes an INT value for imported data. fieldNames must contain
     * smpid, otherwise get(-1) throws.
     */
    private FeatureFilterParameter buildIdFilterParameter(CommonDataMetaInfo commonDataMetaInfo, String id) {
        FeatureFilterParameter parameter = new FeatureFilterParameter();
        parameter.fieldInfos = Tool.parseFieldInfos(commonDataMetaInfo);
        parameter.dataTableName = commonDataMetaInfo.tableName;
        parameter.filterProperties = new HashMap<>();
        FieldType smpidFieldType = commonDataMetaInfo.fieldTypes.get(commonDataMetaInfo.fieldNames.indexOf("smpid"));
        parameter.filterProperties.put("smpid", parseFieldValue(smpidFieldType, id));
        return parameter;
    }

    /**
     * 数据空间化。
     *
     * @param dataid 数据id
     * @param param 空间化参数
     * @return 空间化结果
     */
    @POST
    @Path("/{dataId}/structureddata/spatialization")
    public MethodResult spatializeDataset(@Context HttpServletRequest request,
                                          @PathParam("dataId") String dataid, SpatializeParameter param) {
        // Needs write permission and all three names; only x and y are checked against existing
        // fields. A thumbnail is regenerated only when spatialization reports success.
        checkHasDeletePermission(dataid);
        if (null == param || StringUtils.isBlank(param.xFieldName) || (StringUtils.isBlank(param.yFieldName))
                || StringUtils.isBlank(param.geometryFieldName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    "xFieldName or yFieldName or geometryFieldName is not specified.");
        }
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        if (null == commonDataMetaInfo) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "dataset does not exist.");
        } else if (!commonDataMetaInfo.fieldNames.contains(param.xFieldName)
                || !commonDataMetaInfo.fieldNames.contains(param.yFieldName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "xFieldName or yFieldName does not exist.");
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(getStructureddataComponent().spatialize(commonDataMetaInfo, param));
        if (methodResult.isSucceed()) {
            // 生成缩略图
            getStructureddataComponent().createThumbnail(Arrays.asList(dataid));
        }
        return methodResult;
    }

    @GET
    @Path("/{dataId}/structureddata/tiles/{z}/{x}/{y}")
    @Produces("application/mvt")
    public byte[] getDatasetTiles(@Context HttpServletRequest request, @Context HttpServletResponse response,
                                  @PathParam("dataId") String dataid, @PathParam("z") Integer z,
                                  @PathParam("x") Integer x, @PathParam("y") Integer y) throws IOException {
        // The tile is built by renderTile; the lambda picks which component method renders the
        // parameter it builds.
        return renderTile(request, response, getStructureddataComponent().getDataMetaInfo(dataid), dataid, new Integer[]{z, x, y},
                tileParameter -> getStructureddataComponent().getDatasetTile(tileParameter));
    }

    @GET
    @Path("/{dataId}/structureddata/pointonsurface/tiles/{z}/{x}/{y}")
    @Produces("application/mvt")
    public byte[] getPointOnSurfaceTiles(@Context HttpServletRequest request, @Context HttpServletResponse response,
                                         @PathParam("dataId") String dataid, @PathParam("z") Integer z,
                                         @PathParam("x") Integer x, @PathParam("y") Integer y) throws IOException {
        // Only the first geometry-typed field decides the check; errors are sent through
        // response.sendError with an empty body instead of an exception.
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        FieldType geoFieldType = findGeometryFieldType(commonDataMetaInfo.fieldTypes);
        if (!FieldType.POLYGON.equals(geoFieldType)
                && !FieldType.MULTIPOLYGON.equals(geoFieldType)) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), "Expected to use polygon data.");
            return new byte[]{};
        }
        return renderTile(request, response, commonDataMetaInfo, dataid, new Integer[]{z, x, y},
                tileParameter -> getStructureddataComponent().getPointOnSurfaceTile(tileParameter));
    }

    /**
     * 按请求参数构造切片查询参数，并用给定方法生成矢量切片
     */
    private byte[] renderTile(HttpServletRequest request, HttpServletResponse response,
                              CommonDataMetaInfo commonDataMetaInfo, String dataid, Integer[] zxy, Function<TileQueryParameter, byte[]> renderMethod) throws IOException {
        TileQueryParameter tileParameter = new TileQueryParameter();
        // A missing or zero EPSG code is treated as 4326; this changes only the meta object
        // fetched for this request.
        if (commonDataMetaInfo.epsgCode == null || commonDataMetaInfo.epsgCode == 0) {
            commonDataMetaInfo.epsgCode = 4326;
        }
        tileParameter.dataEpsgCode = commonDataMetaInfo.epsgCode;
        // Values that are not whole numbers are ignored, leaving the parameter's default EPSG
        // code, which setTileBounds then uses to pick the extent.
        if (StringUtils.isNotBlank(request.getParameter(epsgCodeParam))
                && Tool.isLong(request.getParameter(epsgCodeParam))) {
            tileParameter.epsgCode = (int) Tool.parseLong(request.getParameter(epsgCodeParam));
        }
        tileParameter.dataTableName = commonDataMetaInfo.tableName;
        // Cleared so that only names listed in the request are returned; setReturnedFields fills
        // it when the parameter is present.
        tileParameter.returnedFieldNames = null;
        setReturnedFields(tileParameter, commonDataMetaInfo, request.getParameter("returnedFieldNames"));
        // A blank name selects the first geometry-typed field; a given name must exist in
        // fieldNames, otherwise 400 is sent.
        String geometryFieldName = resolveGeometryFieldName(commonDataMetaInfo, request.getParameter("geometryFieldName"));
        int filedIndex = commonDataMetaInfo.fieldNames.indexOf(geometryFieldName);
        if (StringUtils.isBlank(geometryFieldName) || (filedIndex == -1)) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), "does not find geometry field.");
            return new byte[]{};
        }
        tileParameter.geometryTableFieldName = commonDataMetaInfo.tableFieldNames.get(filedIndex);
        tileParameter.geometryFieldType = commonDataMetaInfo.fieldTypes.get(filedIndex);
        // Layer name is the data id and geometry field name joined by "$", e.g. "12$geom".
        tileParameter.returnedLayerName = dataid + "$" + geometryFieldName;
        setTileBounds(tileParameter, zxy[0], zxy[1], zxy[2]);
        byte[] result = renderMethod.apply(tileParameter);
        // A null or empty result from the renderer is normalized to an empty array.
        if (result == null || result.length == 0) {
            result = new byte[]{};
        }
        return result;
    }

    /**
     * 获取可视化点数据聚合矢量切片
     */
    @GET
    @Path("/{dataId}/structureddata/aggregation")
    @Produces("application/mvt")
    public byte[] getDataSetAggregationTiles(@Context HttpServletRequest request,
                                             @Context HttpServletResponse response, @PathParam("dataId") String dataid) throws IOException {
        TileAggregationQueryParameter tileParameter = new TileAggregationQueryParameter();
        // Without zxyFilter the tile is z=0, x=0, y=0, the whole extent, and the EPSG code stays
        // at the parameter's default.
        int z = 0, x = 0, y = 0;
        if (StringUtils.isNotBlank(request.getParameter(zxyFilterParam))) {
            // Accepts "z,x,y" or "z,x,y,epsg": "3,4,2,3857" gives z=3, x=4, y=2 and EPSG 3857,
            // while "3,4,2" or "3,4,2,0" gives 4326. z must lie in 0..24 and x, y must not be
            // negative.
            String[] sz = StringUtils.split(request.getParameter(zxyFilterParam), ",");
            if (sz.length != 3 && sz.length != 4) {
                response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                        resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.PARAMETER_ILLEGAL, "zxyFilter"));
                return new byte[0];
            }
            try {
                z = Integer.parseInt(sz[0]);
                x = Integer.parseInt(sz[1]);
                y = Integer.parseInt(sz[2]);
                if (z < 0 || z > 24 || x < 0 || y < 0) {
                    response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                            resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.PARAMETER_ILLEGAL,
                                    zxyFilterParam));
                    return new byte[0];
                } else {
                    tileParameter.epsgCode = (sz.length == 4 && Integer.parseInt(sz[3]) != 0) ? Integer.parseInt(sz[3]) : 4326;
                }
            } catch (NumberFormatException e) {
                response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                        resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.PARAMETER_ILLEGAL,
                                zxyFilterParam));
                return new byte[0];
            }
        }

        if (StringUtils.isNotBlank(request.getParameter(aggTypeParam))) {
            // The value must match an AggregationType constant name exactly, case included; when
            // absent the aggregation is COUNT.
            if (!EnumUtils.isValidEnum(AggregationType.class, request.getParameter(aggTypeParam))) {
                response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                        resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.PARAMETER_ILLEGAL,
                                aggTypeParam));
                return new byte[0];
            }
            tileParameter.aggType = AggregationType.valueOf(request.getParameter(aggTypeParam));
        } else {
            tileParameter.aggType = AggregationType.COUNT;
        }

        // Aggregation tiles are only built for point or multipoint data, judged by the first
        // geometry-typed field.
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        FieldType geoFieldType = findGeometryFieldType(commonDataMetaInfo.fieldTypes);
        if (!FieldType.POINT.equals(geoFieldType)
                && !FieldType.MULTIPOINT.equals(geoFieldType)) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                    resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.EXPECT_DATA_IS_POINT_DATA));
            return new byte[0];
        }

        // Optional; when given it must be a known field, and any aggregation other than COUNT
        // needs a DOUBLE, LONG or INT field. It is passed on as the table field name.
        String aggField = request.getParameter(aggFieldParam);
        if (StringUtils.isNotBlank(aggField)) {
            if (!commonDataMetaInfo.fieldNames.contains(aggField)) {
                response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                        resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.PARAMETER_ILLEGAL,
                                aggFieldParam));
                return new byte[0];
            } else {
                FieldType aggFieldType = findFieldTypeByName(commonDataMetaInfo.fieldTypes, commonDataMetaInfo.fieldNames, aggField);
                if (!AggregationType.COUNT.equals(tileParameter.aggType)
                        && !FieldType.DOUBLE.equals(aggFieldType)
                        && !FieldType.LONG.equals(aggFieldType)
                        && !FieldType.INT.equals(aggFieldType)) {
                    response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), "aggField unsupported" + tileParameter.aggType.name());
                    return new byte[0];
                }
                tileParameter.aggField = commonDataMetaInfo.tableFieldNames.get(commonDataMetaInfo.fieldNames.indexOf(aggField));
            }
        }

        // A JSON object bound to PixelGroupBy; malformed JSON gives 400.
        if (StringUtils.isNotBlank(request.getParameter(pixelGroupByParam))) {
            try {
                tileParameter.pixelGroupBy = JSON.parseObject(request.getParameter(pixelGroupByParam), PixelGroupBy.class);
            } catch (JSONException e) {
                response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                        resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.PARAMETER_ILLEGAL,
                                pixelGroupByParam));
                return new byte[0];
            }
        }

        // Same fallback to 4326 as in renderTile.
        if (commonDataMetaInfo.epsgCode == null || commonDataMetaInfo.epsgCode == 0) {
            commonDataMetaInfo.epsgCode = 4326;
        }
        tileParameter.dataEpsgCode = commonDataMetaInfo.epsgCode;
        tileParameter.dataTableName = commonDataMetaInfo.tableName;
        tileParameter.returnedFieldNames = null;
        // The only attribute requested in aggregation tiles is "weight"; the earlier null
        // assignment is overwritten.
        tileParameter.returnedFieldNames = Arrays.asList("weight");
        String geometryFieldName = resolveGeometryFieldName(commonDataMetaInfo, request.getParameter("geometryFieldName"));
        int filedIndex = commonDataMetaInfo.fieldNames.indexOf(geometryFieldName);
        if (StringUtils.isBlank(geometryFieldName) || (filedIndex == -1)) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), "does not find geometry field.");
            return new byte[0];
        }
        tileParameter.geometryTableFieldName = commonDataMetaInfo.tableFieldNames.get(filedIndex);
        tileParameter.geometryFieldType = commonDataMetaInfo.fieldTypes.get(filedIndex);
        tileParameter.returnedLayerName = dataid + "$" + geometryFieldName;
        // Uses the z, x, y parsed from zxyFilter and the EPSG code chosen there.
        setTileBounds(tileParameter, z, x, y);
        byte[] tiles = getStructureddataComponent().getAggregationDatasetTile(tileParameter);
        if (tiles == null || tiles.length == 0) {
            tiles = new byte[]{};
        }
        return tiles;
    }

    /**
     * Tile side is the larger of the extent's width and height divided by 2^z, so tiles are
     * square; x counts right from the left edge and y counts down from the top. For an extent with
     * left -100, top 100 and side 200 at z=1: k=2, dx=dy=100, and tile x=1, y=0 gets xmin=0,
     * xmax=100, ymin=100, ymax=0.
     */
    private <T extends TileQueryParameter> void setTileBounds(T tileParameter, int z, int x, int y) {
        Rectangle2D bounds = getIndexBounds(tileParameter.epsgCode);
        double left = bounds.getLeft(), right = bounds.getRight(), top = bounds.getTop(), bottom = bounds.getBottom();
        // 2^z tiles per axis, e.g. z=3 gives 8.
        long k = 1L << z;
        double dx = Math.abs(right - left) / k, dy = Math.abs(top - bottom) / k;
        if (dx > dy) {
            dy = dx;
        } else {
            dx = dy;
        }
        tileParameter.xmin = left + dx * x;
        tileParameter.xmax = left + dx * (x + 1);
        tileParameter.ymin = top - dy * y;
        tileParameter.ymax = top - dy * (y + 1);
    }

    /**
     * Parses a JSON array of user field names; each known name becomes a mapping of table field to
     * alias, e.g. "Name" with table field "name" gives {tableField: name, alias: Name}. Unknown
     * names are left out of the mappings but stay in returnedFieldNames.
     */
    private void setReturnedFields(TileQueryParameter tileParameter, CommonDataMetaInfo commonDataMetaInfo, String returnedFieldNames) {
        if (StringUtils.isNotBlank(returnedFieldNames)) {
            tileParameter.returnedFieldNames = JSON.parseArray(returnedFieldNames, String.class);
            tileParameter.returnedTableFieldNames = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(tileParameter.returnedFieldNames)) {
                for (String returnedFieldName : tileParameter.returnedFieldNames) {
                    int index = commonDataMetaInfo.fieldNames.indexOf(returnedFieldName);
                    if (index > -1) {
                        Map<String, String> mapping = new HashMap<>();
                        mapping.put("tableField", commonDataMetaInfo.tableFieldNames.get(index));
                        mapping.put("alias", returnedFieldName);
                        tileParameter.returnedTableFieldNames.add(mapping);
                    }
                }
            }
        }
    }

    /**
     * A blank name resolves to the first geometry-typed field; if none exists the blank input
     * comes back, and callers reject it.
     */
    private String resolveGeometryFieldName(CommonDataMetaInfo commonDataMetaInfo, String fieldName) {
        if (StringUtils.isBlank(fieldName)) {
            for (int i = 0; i < commonDataMetaInfo.fieldTypes.size(); i++) {
                if (Tool.isGeometryType(commonDataMetaInfo.fieldTypes.get(i))) {
                    return commonDataMetaInfo.fieldNames.get(i);
                }
            }
        }
        return fieldName;
    }

    /**
     * Returns null when no field has a geometry type; callers compare with constant.equals(...),
     * so null falls into their rejection branch.
     */
    private FieldType findGeometryFieldType(List<FieldType> fieldTypes) {
        for (int i = 0; i < fieldTypes.size(); i++) {
            if (Tool.isGeometryType(fieldTypes.get(i))) {
                return fieldTypes.get(i);
            }
        }
        return null;
    }

    /**
     * Linear search returning the first match; null for an empty name or a name not in the list.
     */
    private FieldType findFieldTypeByName(List<FieldType> fieldTypes, List<String> fieldNames, String fieldName) {
        if (StringUtils.isNotEmpty(fieldName)) {
            for (int i = 0; i < fieldNames.size(); i++) {
                if (fieldName.equals(fieldNames.get(i))) {
                    return fieldTypes.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 获取统计分析中类别专题图的唯一标识值
     */
    @GET
    @Path("/{dataId}/structureddata/fields/{fieldName}/statisticanalysis/values")
    public List<UniqueItem> getFieldDistinctValues(@Context HttpServletRequest request,
                                                   @PathParam("dataId") String dataid, @PathParam("fieldName") String fieldName) {
        // limit is 0 when absent and is passed to the component unchanged; a non-numeric value
        // throws NumberFormatException.
        int nLimit = 0;
        if (StringUtils.isNotBlank(request.getParameter(limitParam))) {
            nLimit = Integer.parseInt(request.getParameter(limitParam));
        }
        List<UniqueItem> uniqueItems;
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        // An unknown field gives 400; the query runs on the table field name at the same index.
        int index = commonDataMetaInfo.fieldNames.indexOf(fieldName);
        if (index == -1) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, String.format("fieldName %s does not exist.", fieldName));
        }
        String dataTableName = getStructureddataComponent().getDataTableName(dataid);
        uniqueItems = getStructureddataComponent().statisticDistinctValues(dataTableName, commonDataMetaInfo.tableFieldNames.get(index), nLimit);
        return uniqueItems;
    }

    /**
     * 获取某字段数据的最大最小值
     */
    @GET
    @Path("/{dataId}/structureddata/fields/{fieldName}/statisticanalysis/minandmax")
    public Object getMinAndMax(@PathParam("dataId") String dataid, @PathParam("fieldName") String fieldName) {
        Object object;
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        // Rejects missing and non-numeric fields before querying; min and max come from two
        // separate component queries, returned as a map with keys "min" and "max".
        checkNumericField(commonDataMetaInfo, fieldName);

        Map<String, Object> map = new HashMap<>();
        int index = commonDataMetaInfo.fieldNames.indexOf(fieldName);
        String dataTableName = getStructureddataComponent().getDataTableName(dataid);
        map.put("min", getStructureddataComponent().statisticMinValue(dataTableName, commonDataMetaInfo.tableFieldNames.get(index)));
        map.put("max", getStructureddataComponent().statisticMaxValue(dataTableName, commonDataMetaInfo.tableFieldNames.get(index)));
        object = map;
        return object;
    }

    /**
     * 获取standard deviation方法计算的分段结果
     */
    @GET
    @Path("/{dataId}/structureddata/fields/{fieldName}/statisticanalysis/classifications/stddeviation")
    public List<RangeItem> getStdDeviationResult(@PathParam("dataId") String dataid, @PathParam("fieldName") String fieldName) {
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        checkNumericField(commonDataMetaInfo, fieldName);
        List<RangeItem> rangeResult;
        int index = commonDataMetaInfo.fieldNames.indexOf(fieldName);
        String dataTableName = getStructureddataComponent().getDataTableName(dataid);
        // The standard deviation mode is called with a count of 0; only the Jenks endpoint passes
        // a class count.
        rangeResult = getStructureddataComponent().range(dataTableName, commonDataMetaInfo.tableFieldNames.get(index), 0, RangeMode.STDDEVIATION);
        return rangeResult;
    }

    /**
     * Unknown fields and fields whose type Tool.isNumberField rejects both give 400.
     */
    private void checkNumericField(CommonDataMetaInfo commonDataMetaInfo, String fieldName) {
        int index = commonDataMetaInfo.fieldNames.indexOf(fieldName);
        if (index == -1) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, String.format("fieldName %s does not exist.", fieldName));
        }
        if (!Tool.isNumberField(commonDataMetaInfo.fieldTypes.get(index))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, String.format("fieldName %s is not a numeric field.", fieldName));
        }
    }

    /**
     * 根据count获取jenks方法计算的分段结果
     */
    @GET
    @Path("/{dataId}/structureddata/fields/{fieldName}/statisticanalysis/classifications/jenks")
    public List<RangeItem> getJenksResult(@Context HttpServletRequest request, @PathParam("dataId") String dataid,
                                          @PathParam("fieldName") String fieldName) {
        int count;
        // Only presence is checked; a non-numeric count then throws from Integer.parseInt.
        checkCountParameter(request);
        count = Integer.parseInt(request.getParameter(countParam));
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        // Looked up before checkNumericField, but that check throws on -1 before the index is
        // used.
        int index = commonDataMetaInfo.fieldNames.indexOf(fieldName);
        checkNumericField(commonDataMetaInfo, fieldName);
        List<RangeItem> rangeResult;

        String dataTableName = getStructureddataComponent().getDataTableName(dataid);
        rangeResult = getStructureddataComponent().range(dataTableName, commonDataMetaInfo.tableFieldNames.get(index), count, RangeMode.JENKS);
        return rangeResult;
    }

    /**
     * 按照ogc api要求查询要素信息，支持limit和offset参数。
     */
    @GET
    @Path("/{dataId}/structureddata/ogc-features/collections/all/items")
    public OGCFeatureCollection getOGCFeatureCollection(@Context HttpServletRequest request,
                                                        @PathParam("dataId") String dataid) {
        FeatureFilterParameter filterParameter = new FeatureFilterParameter();
        // limit is applied only within FeatureFilterParameter's LIMIT_MIN..LIMIT_MAX, and offset
        // only when positive; otherwise the parameter's defaults remain. Non-numeric values throw
        // from Integer.parseInt.
        if (isLimitValid(request.getParameter(limitParam))) {
            filterParameter.limit = Integer.parseInt(request.getParameter(limitParam));
        }
        if (isOffsetValid(request.getParameter("offset"))) {
            filterParameter.offset = Integer.parseInt(request.getParameter("offset"));
        }
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        filterParameter.fieldInfos = Tool.parseFieldInfos(commonDataMetaInfo);
        filterParameter.dataTableName = commonDataMetaInfo.tableName;
        filterParameter.filterProperties = new HashMap<>();
        Map<String, String> cqlFilterMap = new HashMap<>();
        // Request parameters are sorted into three roles: equality filters on field names, CQL
        // parameters collected into cqlFilterMap, and sortby.
        filterParameter = applyRequestFilters(filterParameter, cqlFilterMap, request, request.getParameterNames(), commonDataMetaInfo);
        // Null unless a cql-text filter was supplied; the SQL is built for the dataset's EPSG
        // code.
        filterParameter.filterToSql = encodeCqlFilter(cqlFilterMap, commonDataMetaInfo.epsgCode);

        OGCFeatureCollection result = getStructureddataComponent().queryFeatureCollection(filterParameter, commonDataMetaInfo);
        // A next link is added only when more matches exist past this page: with 250 matched,
        // offset 100 and limit 100, 250 > 200 and the next offset is 200.
        int linkSize = 1;
        if (result.numberMatched > (filterParameter.offset + filterParameter.limit)) {
            linkSize = 2;
        }
        LinkInfo[] links = new LinkInfo[linkSize];

        String requestURL = request.getRequestURL().toString();
        // A format suffix in the path, e.g. ".json", is reattached to the self URL; the next link
        // adds only offset and limit to it.
        String format = StringUtils.substringAfterLast(request.getPathInfo(), ".");
        if (StringUtils.isNotBlank(format)) {
            requestURL += "." + format;
        }
        links[0] = new LinkInfo().setTitle("this document").setRel("self").setType("application/geo+json")
                .setHref(requestURL);
        if (linkSize == 2) {
            int nextOffset = filterParameter.offset + filterParameter.limit;
            links[1] = new LinkInfo().setTitle("next page").setRel("next").setType("application/geo+json")
                    .setHref(new StringBuilder(requestURL).append("?")
                            .append("offset").append("=").append(nextOffset).append("&")
                            .append("limit").append("=").append(filterParameter.limit).toString());
        }
        result.setLinks(links);
        return result;
    }

    /**
     * Converts the text by field type: DOUBLE, INT and LONG parse (a bad number throws
     * NumberFormatException), BOOLEAN is true only for "true" in any case, and other types keep
     * the string.
     */
    private FeatureFilterParameter addTypedFilterProperty(FeatureFilterParameter filterParameter, String tableFieldName,
                                                          FieldType fieldType, String fieldValue) {
        if (FieldType.DOUBLE.equals(fieldType)) {
            filterParameter.filterProperties.put(tableFieldName, Double.parseDouble(fieldValue));
        } else if (FieldType.INT.equals(fieldType)) {
            filterParameter.filterProperties.put(tableFieldName, Integer.parseInt(fieldValue));
        } else if (FieldType.LONG.equals(fieldType)) {
            filterParameter.filterProperties.put(tableFieldName, Long.parseLong(fieldValue));
        } else if (FieldType.BOOLEAN.equals(fieldType)) {
            filterParameter.filterProperties.put(tableFieldName, Boolean.parseBoolean(fieldValue));
        } else {
            filterParameter.filterProperties.put(tableFieldName, fieldValue);
        }
        return filterParameter;
    }

    /**
     * 新增要素信息
     */
    @POST
    @Path("/{dataId}/structureddata/ogc-features/collections/all/items")
    public Response createFeature(@Context HttpServletRequest request,
                                  @PathParam("dataId") String dataid,
                                  final JSONObject postData) throws URISyntaxException {
        checkHasDeletePermission(dataid);
        // The body's id is discarded; success further down also requires that createFeature set
        // feature.id.
        Feature feature = JSON.parseObject(String.valueOf(postData), Feature.class);
        feature.id = null;
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        // Rejects an unparseable geometry for a dataset with a geometry field, and any geometry
        // for a dataset without one.
        Geometry geometry = extractGeometry(commonDataMetaInfo, postData);
        String geometryFiledName = getGeometryTableFieldName(commonDataMetaInfo);
        // Rewrites property keys from user field names to table field names with typed values; any
        // unknown property name makes it return false and the request gives 400.
        if (convertFeatureProperties(feature, commonDataMetaInfo)) {
            //给未传入的字段添加属性值
            commonDataMetaInfo.tableFieldNames.forEach(s -> {
                if (!feature.properties.containsKey(s)) {
                    feature.properties.put(s, this.parseFieldValue(
                            commonDataMetaInfo.fieldTypes.get(commonDataMetaInfo.tableFieldNames.indexOf(s)), ""));
                }
            });
            // smpid and the geometry column are removed from the properties; the geometry goes to
            // createFeature as its own argument.
            feature.properties.remove("smpid");
            feature.properties.remove(geometryFiledName);
            if (getStructureddataComponent().createFeature(feature, commonDataMetaInfo, geometryFiledName, geometry)
                    && feature.id != null) {
                // Location is the request path plus "/<id>.json", e.g. ".../items/57.json",
                // returned with 201.
                String location = request.getRequestURI() + "/" + feature.id + ".json";
                return Response.status(Response.Status.CREATED).location(new URI(location)).build();
            } else {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, "create feature failed");
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "check content failed");
        }
    }

    /**
     * 替换指定ID的要素信息
     */
    @PUT
    @Path("/{dataId}/structureddata/ogc-features/collections/all/items/{id}")
    public void replaceResourceById(@PathParam("dataId") String dataid,
                                    @PathParam("id") String id,
                                    final JSONObject putData) {
        // Full replacement: the body id must equal the path id (a missing body id fails too),
        // geometry is required when the dataset has a geometry field, and the property count must
        // equal the count of non-geometry fields.
        checkHasDeletePermission(dataid);
        Feature feature = JSON.parseObject(String.valueOf(putData), Feature.class);
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        checkFeatureExists(commonDataMetaInfo, id);
        if (!StringUtils.equals(id, feature.id)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "not support to change feature.id");
        }
        Geometry geometry = extractGeometry(commonDataMetaInfo, putData);
        String geometryFiledName = getGeometryTableFieldName(commonDataMetaInfo);
        if (hasGeometryField(commonDataMetaInfo) && geometry == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "field geometry is null");
        }
        List<FieldType> fieldTypes = new ArrayList<>();
        commonDataMetaInfo.fieldTypes.forEach(fieldType -> {
            if (!Tool.isGeometryType(fieldType)) {
                fieldTypes.add(fieldType);
            }
        });
        // smpid is a non-geometry field, so the body must include it; convertFeatureProperties
        // then requires it to equal the id and drops it. For fields smpid, name, geom exactly two
        // properties are expected.
        if ((feature.properties == null) || (feature.properties.size() != fieldTypes.size())) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "not support to change properties' fieldName");
        }
        if (convertFeatureProperties(feature, commonDataMetaInfo)) {
            if (!getStructureddataComponent().updateFeature(feature, commonDataMetaInfo, geometryFiledName, geometry)) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, "update failed");
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "not support to change properties' fieldName");
        }
    }

    /**
     * 部分更新指定ID的要素信息
     */
    @PATCH
    @Path("/{dataId}/structureddata/ogc-features/collections/all/items/{id}")
    public Feature mergeResourceById(@PathParam("dataId") String dataid,
                                     @PathParam("id") String id,
                                     final JSONObject patchData) {
        // Partial update: only the supplied properties are converted and passed, and geometry is
        // null when the body has none. The updated feature is read back and returned.
        checkHasDeletePermission(dataid);
        Feature feature = JSON.parseObject(String.valueOf(patchData), Feature.class);
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        checkFeatureExists(commonDataMetaInfo, id);
        // A blank body id is allowed; a present id or smpid must match the path id, after which
        // feature.id is forced to it.
        checkFeatureIdUnchanged(id, feature);
        feature.id = id;
        Geometry geometry = extractGeometry(commonDataMetaInfo, patchData);
        String geometryFileName = getGeometryTableFieldName(commonDataMetaInfo);
        if (convertFeatureProperties(feature, commonDataMetaInfo)) {
            if (!getStructureddataComponent().updateFeature(feature, commonDataMetaInfo, geometryFileName, geometry)) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, "update failed");
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "check content failed");
        }
        return getFeatureById(dataid, feature.id);
    }

    /**
     * 删除指定ID的要素信息
     */
    @DELETE
    @Path("/{dataId}/structureddata/ogc-features/collections/all/items/{id}")
    public void deleteFeatureById(@PathParam("dataId") String dataid,
                                  @PathParam("id") String id) {
        checkHasDeletePermission(dataid);
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        checkFeatureExists(commonDataMetaInfo, id);
        // The id string is converted to smpid's stored type before deletion, as in
        // buildIdFilterParameter.
        FieldType smpidType = commonDataMetaInfo.fieldTypes.get(commonDataMetaInfo.fieldNames.indexOf("smpid"));
        getStructureddataComponent().deleteFeature(parseFieldValue(smpidType, id), commonDataMetaInfo);
    }

    @GET
    @Path("/{dataId}/structureddata/ogc-features/collections/all/items/{id}")
    public Feature getFeatureById(@PathParam("dataId") String dataid,
                                  @PathParam("id") String id) {
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        FeatureFilterParameter idFilterParameter = buildIdFilterParameter(commonDataMetaInfo, id);
        OGCFeatureCollection result = getStructureddataComponent().queryFeatureCollection(idFilterParameter, commonDataMetaInfo);
        // Exactly one match is required; zero or several both give 404.
        if (result.features == null || result.features.length != 1) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "Feature with id " + id + " is not found");
        }
        return result.features[0];
    }

    @GET
    @Path("/{dataId}/structureddata/records")
    public Page<Object> getDatasetRecords(@Context HttpServletRequest request, @PathParam("dataId") String dataid) {
        // currentPage and pageSize are optional, defaulting to RecordSearchParameter's values;
        // non-numeric values throw.
        RecordSearchParameter parameter = new RecordSearchParameter();
        if (StringUtils.isNotBlank(request.getParameter("currentPage"))) {
            parameter.currentPage = Integer.parseInt(request.getParameter("currentPage"));
        }
        if (StringUtils.isNotBlank(request.getParameter("pageSize"))) {
            parameter.pageSize = Integer.parseInt(request.getParameter("pageSize"));
        }
        CommonDataMetaInfo commonDataMetaInfo = getStructureddataComponent().getDataMetaInfo(dataid);
        parameter.dataTableName = commonDataMetaInfo.tableName;
        parameter.tableFieldNames = new ArrayList<>();
        // Geometry columns are left out of the record query.
        for (int i = 0; i < commonDataMetaInfo.fieldTypes.size(); i++) {
            if (!Tool.isGeometryType(commonDataMetaInfo.fieldTypes.get(i))) {
                parameter.tableFieldNames.add(commonDataMetaInfo.tableFieldNames.get(i));
            }
        }
        Page<Object> page = getStructureddataComponent().getDatasetRecords(parameter);
        // Column headers are mapped back from table field names to user names in query order, e.g.
        // "smp_2020sales" back to "2020Sales".
        page.fieldNames = new ArrayList<>();
        for (int i = 0; i < parameter.tableFieldNames.size(); i++) {
            int index = commonDataMetaInfo.tableFieldNames.indexOf(parameter.tableFieldNames.get(i));
            page.fieldNames.add(commonDataMetaInfo.fieldNames.get(index));
        }
        return page;
    }

    @PUT
    @Path("/{dataId}/structureddata/table")
    public MethodResult linkedTableData(@Context HttpServletRequest request, @PathParam("dataId") Integer dataId, LinkedTableDataParameter parameter) {
        // Needs write permission on the data plus checkAccessTokenPermission.
        checkHasDeletePermission(dataId.toString());
        checkAccessTokenPermission();
        DataItem dataItem = getStructureddataComponent().getDataItemInPortalStorage(dataId);
        String tableName = getStructureddataComponent().getDataTableName(dataId.toString());
        // The item must exist, be STRUCTUREDDATA, have status CREATED and have no table name yet;
        // otherwise 400. The requested table must then pass canLinkedTable, and a thumbnail is
        // made only after a successful link.
        if (null == dataItem || dataItem.type != DataItem.DataItemType.STRUCTUREDDATA || dataItem.status != StoredItemInfo.Status.CREATED || StringUtils.isNotBlank(tableName)) {
            throw new HttpException(400, resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.PARAMETER_ILLEGAL, dataId));
        }
        if (getStructureddataComponent().canLinkedTable(parameter.tableName)) {
            MethodResult methodResult = new MethodResult();
            methodResult.setSucceed(getStructureddataComponent().linkedTable(dataId, parameter));
            if (methodResult.isSucceed()) {
                // 生成缩略图
                getStructureddataComponent().createThumbnail(Collections.singletonList(dataId.toString()));
            }
            return methodResult;
        }
        throw new HttpException(400, resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.PARAMETER_ILLEGAL, "tableName"));
    }

    /**
     * Passes only when the subject is permitted "denied:webmanager"; otherwise 401.
     */
    protected void checkAccessTokenPermission() {
        Subject subject = ThreadContext.getSubject();
        boolean hasP = subject.isPermitted("denied:webmanager");
        if (!hasP) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "no permission");
        }
    }

    private void checkCountParameter(HttpServletRequest request) {
        if (StringUtils.isBlank(request.getParameter(countParam))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "parameter count is necessary.");
        }
    }

    /**
     * Changes the data only when the analytics service is running: it sets a urn built from the
     * data id and a single link of type ANALYTICS_SERVICE.
     */
    private CommonDataMetaInfo attachAnalyticsLink(HttpServletRequest request, CommonDataMetaInfo data) {
        if (StorageManager.getInstance().isAnalytisServiceStarted()) {
            data.urn = String.format("urn:supermapabc:since-1.0:bigdata:_defaulthost:%s", data.id);
            LinkInfo linkInfo = new LinkInfo();
            linkInfo.type = "ANALYTICS_SERVICE";
            linkInfo.href = Tool.getAnalyticsServiceLink(request);
            data.links = Arrays.asList(linkInfo);
        }
        return data;
    }

    /**
     * Names match case-insensitively against filter, filter-crs and filter-lang; a blank value
     * never counts.
     */
    private boolean isFilterParameter(String name, String value) {
        if (StringUtils.isNotBlank(value)) {
            if (filterParam.equalsIgnoreCase(name) || "filter-crs".equalsIgnoreCase(name)
                    || filterLangParam.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing without a target EPSG code. The source CRS comes from filter-crs, or "CRS:84"
     * when blank. Buffer functions are replaced by literal buffered geometries, literals are
     * transformed when the CRSs differ, the two expressions are then set back in swapped
     * positions, and for target 4326 Tool.swapCoordinates runs on the filter.
     */
    protected void processGeometryFilter(GeometryFilterImpl cqlGeometryFilter, String sourceEpsg, Integer targetEpsg) throws FactoryException, TransformException {
        if (targetEpsg != null) {
            CoordinateReferenceSystem sourceCRS = CRS.decode(StringUtils.firstNonBlank(sourceEpsg, "CRS:84"));
            CoordinateReferenceSystem targetCRS = CRS.decode("EPSG:" + targetEpsg);
            Object leftHandExpression = cqlGeometryFilter.getExpression1();
            Object rightHandExpression = cqlGeometryFilter.getExpression2();
            // 若包括buffer filter，需要先在局部投影坐标系中按米计算缓冲区
            if (leftHandExpression instanceof FilterFunction_buffer) {
                // Buffers are built in the source CRS first, so the resulting literal is
                // transformed to the target CRS together with any other literal below.
                leftHandExpression = new LiteralExpressionImpl(buildBufferGeometry(
                        (FilterFunction_buffer) leftHandExpression, sourceCRS));
            }
            if (rightHandExpression instanceof FilterFunction_buffer) {
                rightHandExpression = new LiteralExpressionImpl(buildBufferGeometry(
                        (FilterFunction_buffer) rightHandExpression, sourceCRS));
            }
            // Only literal geometries are transformed; attribute expressions are left untouched.
            if (!targetCRS.equals(sourceCRS)) {
                MathTransform transform = CRS.findMathTransform(sourceCRS, targetCRS);
                if (leftHandExpression instanceof LiteralExpressionImpl) {
                    transformLiteral((LiteralExpressionImpl) leftHandExpression, transform);
                }
                if (rightHandExpression instanceof LiteralExpressionImpl) {
                    transformLiteral((LiteralExpressionImpl) rightHandExpression, transform);
                }
            }
            cqlGeometryFilter.setExpression1((Expression) rightHandExpression);
            cqlGeometryFilter.setExpression2((Expression) leftHandExpression);
            if (4326 == targetEpsg) {
                Tool.swapCoordinates(cqlGeometryFilter);
            }
        }
    }

    /**
     * The literal's value must be a Geometry; it is replaced in place with the transformed copy.
     */
    private void transformLiteral(LiteralExpressionImpl expression, MathTransform transform) throws TransformException {
        Geometry geometry = (Geometry) expression.getValue();
        expression.setValue(JTS.transform(geometry, transform));
    }

    /**
     * The first argument must be a literal point, otherwise 400. The point goes to WGS84, then to
     * the AUTO:42001 projection centred on its longitude and latitude, is buffered there, and
     * returns through WGS84 to the source CRS. The distance is the second argument times 1000,
     * e.g. 2 gives a radius of 2000 in that projection's units.
     */
    private Geometry buildBufferGeometry(FilterFunction_buffer functionBuffer, CoordinateReferenceSystem sourceCRS)
            throws FactoryException, TransformException {
        if (functionBuffer.getParameters().get(0) instanceof LiteralExpressionImpl
                && (((LiteralExpressionImpl) functionBuffer.getParameters().get(0)).getValue() instanceof Point)) {
            Point point = (Point) (((LiteralExpressionImpl) functionBuffer.getParameters().get(0)).getValue());
            double bufferRadius = Double.parseDouble(((LiteralExpressionImpl) functionBuffer.getParameters().get(1)).getValue().toString()) * 1000;
            MathTransform transformToWgs84 = CRS.findMathTransform(sourceCRS, DefaultGeographicCRS.WGS84);
            MathTransform inverseTransform = CRS.findMathTransform(DefaultGeographicCRS.WGS84, sourceCRS);
            Geometry geometry84 = JTS.transform(point, transformToWgs84);
            double longitude = geometry84.getCentroid().getCoordinate().x;
            double latitude = geometry84.getCentroid().getCoordinate().y;
            String projectionStr = "AUTO:42001," + longitude + "," + latitude;
            CoordinateReferenceSystem autoCRS = CRS.decode(projectionStr);
            MathTransform transformToAuto = CRS.findMathTransform(DefaultGeographicCRS.WGS84, autoCRS);
            MathTransform inverseAutoTransform = CRS.findMathTransform(autoCRS, DefaultGeographicCRS.WGS84);

            Geometry geometryAuto = JTS.transform(geometry84, transformToAuto);
            Geometry bufferGeo = geometryAuto.buffer(bufferRadius);
            Geometry geometry = JTS.transform(bufferGeo, inverseAutoTransform);
            return JTS.transform(geometry, inverseTransform);
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, BAD_CQL_ARGUMENT);
        }
    }

    /**
     * Each child is processed recursively and mutated in place; one unsupported child rejects the
     * whole filter.
     */
    protected void processLogicFilter(LogicFilterImpl logicFilter, String sourceEpsg, Integer targetEpsg) {
        Iterator iterator = logicFilter.getFilterIterator();
        while (iterator.hasNext()) {
            Filter filter = (Filter) iterator.next();
            processFilter(filter, sourceEpsg, targetEpsg);
        }
    }

    protected void processLike(LikeFilterImpl likeFilter) {
        Expression expression = likeFilter.getExpression();
        if (expression instanceof AttributeExpressionImpl) {
            // The attribute becomes the PostgreSQL cast "<name>::text", e.g. age becomes
            // age::text, so the LIKE pattern is matched against the column's text form.
            String expVal = expression.toString() + "::text";
            likeFilter.setExpression(new AttributeExpressionImpl(expVal));
        }
    }

    protected void processMultiCompare(MultiCompareFilterImpl multiCompareFilter) {
        Expression expression1 = multiCompareFilter.getExpression1();
        Expression expression2 = multiCompareFilter.getExpression2();
        // Only a comparison with a blank literal on either side casts the attribute to text, e.g.
        // name = '' becomes name::text = ''; non-blank literals are left as they are.
        if (expression1 instanceof AttributeExpressionImpl && expression2 instanceof LiteralExpressionImpl && StringUtils.isBlank(String.valueOf(((LiteralExpressionImpl) expression2).getValue()))) {
            ((AttributeExpressionImpl) expression1).setPropertyName(((AttributeExpressionImpl) expression1).getPropertyName() + "::text");
        }
        if (expression2 instanceof AttributeExpressionImpl && expression1 instanceof LiteralExpressionImpl && StringUtils.isBlank(String.valueOf(((LiteralExpressionImpl) expression1).getValue()))) {
            ((AttributeExpressionImpl) expression2).setPropertyName(((AttributeExpressionImpl) expression2).getPropertyName() + "::text");
        }
    }

    /**
     * 处理cql filter，使其适用于数据表的查询；不支持的filter类型会抛出异常
     */
    protected void processFilter(Filter cqlFilter, String sourceEpsg, Integer targetEpsg) {
        // Dispatches on the filter class: geometry, logic, like and multi-compare filters are
        // adjusted in place, any other class gives 400, and projection or transform errors become
        // 400 BAD_CQL_ARGUMENT.
        try {
            if (cqlFilter instanceof GeometryFilterImpl) {
                processGeometryFilter((GeometryFilterImpl) cqlFilter, sourceEpsg, targetEpsg);
            } else if (cqlFilter instanceof LogicFilterImpl) {
                processLogicFilter((LogicFilterImpl) cqlFilter, sourceEpsg, targetEpsg);
            } else if (cqlFilter instanceof LikeFilterImpl) {
                processLike((LikeFilterImpl) cqlFilter);
            } else if (cqlFilter instanceof MultiCompareFilterImpl) {
                processMultiCompare((MultiCompareFilterImpl) cqlFilter);
            } else {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "not supported cql query");
            }
        } catch (FactoryException | TransformException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, BAD_CQL_ARGUMENT);
        }
    }

    /**
     * Translates only when filter-lang is cql-text (any case) and filter is present; a filter sent
     * without filter-lang is ignored and null means no SQL filter. The ECQL text is parsed,
     * adjusted by processFilter, then encoded by Tool.encodeFilterToString, and parse or encoding
     * errors give 400.
     */
    private String encodeCqlFilter(Map<String, String> cqlFilterMap, Integer epsgCode) {
        String filterToSql = null;
        try {
            if (cqlFilterMap.containsKey(filterLangParam) && cqlFilterMap.get(filterLangParam).equalsIgnoreCase("cql-text")
                    && cqlFilterMap.containsKey(filterParam)) {
                Filter filter = ECQL.toFilter(cqlFilterMap.get(filterParam));
                processFilter(filter, cqlFilterMap.get("filter-crs"), epsgCode);
                filterToSql = Tool.encodeFilterToString(filter, epsgCode);
            }
        } catch (CQLException | FilterToSQLException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, BAD_CQL_ARGUMENT);
        }
        return filterToSql;
    }

    private FeatureFilterParameter applyRequestFilters(FeatureFilterParameter filterParameter,
                                                       Map<String, String> cqlFilterMap, HttpServletRequest request,
                                                       Enumeration<String> paramNames, CommonDataMetaInfo commonDataMetaInfo) {
        if (paramNames != null) {
            while (paramNames.hasMoreElements()) {
                String key = paramNames.nextElement();
                String val = request.getParameter(key);
                // Field names match exactly and blank values are skipped, e.g. ?name=Alice becomes
                // an equality filter on the table field for name. CQL parameter names are stored
                // in lower case so encodeCqlFilter can look them up.
                if (commonDataMetaInfo.fieldNames.contains(key) && StringUtils.isNotBlank(val)) {
                    int index = commonDataMetaInfo.fieldNames.indexOf(key);
                    filterParameter = addTypedFilterProperty(filterParameter, commonDataMetaInfo.tableFieldNames.get(index),
                            commonDataMetaInfo.fieldTypes.get(index), val);
                }
                if (isFilterParameter(key, val)) {
                    cqlFilterMap.put(key.toLowerCase(), val);
                }
                // Only the exact lowercase name "sortby" is recognized, e.g. sortby=-age,+name.
                if ("sortby".equals(key) && StringUtils.isNotBlank(val)) {
                    filterParameter.sortBy = buildSortParameters(val, commonDataMetaInfo);
                }
            }
        }
        return filterParameter;
    }

    /**
     * 判断批量的属性排序字段是否有效。
     *
     * @param sortFieldNames 属性排序字段，多个字段之间以逗号隔开，示例：+SMID,-SMAREA,+SMPERIMETER,-property。
     * @param allTableFields 数据所有表字段名集合。
     * @return 全部正确时返回true。
     */
    private boolean areSortFieldsValid(String sortFieldNames, List<String> allTableFields) {
        // Every comma-separated item, minus one leading sign, must match sortFieldPattern and be a
        // table field name (not a user field name). "+name,-age" passes when both columns exist;
        // "name,,age" fails because the middle item is empty.
        for (String sortField : sortFieldNames.split(",")) {
            String fieldName = sortField.replaceFirst("^[+|-]", "");
            if (!(StringUtils.isNotBlank(sortField) && sortFieldPattern.matcher(sortField).matches() && allTableFields.contains(fieldName))) {
                return false;
            }
        }
        return true;
    }

    private List<FeatureFilterParameter.SortParameter> buildSortParameters(String sortByValue, CommonDataMetaInfo commonDataMetaInfo) {
        List<FeatureFilterParameter.SortParameter> result = new ArrayList<>();
        if (areSortFieldsValid(sortByValue, commonDataMetaInfo.tableFieldNames)) {
            for (String sortField : sortByValue.split(",")) {
                String fieldName = sortField.replaceFirst("^[+|-]", "");
                FieldType fieldType = commonDataMetaInfo.fieldTypes.get(commonDataMetaInfo.tableFieldNames.indexOf(fieldName));
                // A leading '-' gives DESC; '+' or no sign gives ASC. The field type is looked up
                // through the table field name's index.
                switch (sortField.charAt(0)) {
                    case '-':
                        result.add(new FeatureFilterParameter.SortParameter(fieldName, FeatureFilterParameter.OrderType.DESC, fieldType));
                        break;
                    default:
                        result.add(new FeatureFilterParameter.SortParameter(fieldName, FeatureFilterParameter.OrderType.ASC, fieldType));
                }
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "bad sort argument");
        }
        return result;
    }

    /**
     * Either throws 400 or returns true. A blank body id is accepted; smpid is compared as a
     * string, so a numeric 42 matches the id "42".
     */
    private boolean checkFeatureIdUnchanged(String requestId, Feature feature) {
        if (StringUtils.isNotBlank(feature.id) && !StringUtils.equals(requestId, feature.id)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "not support to change feature.id");
        }
        if (feature.properties != null && feature.properties.containsKey("smpid")
                && !StringUtils.equals(String.valueOf(feature.properties.get("smpid")), requestId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "not support to change smpid");
        }
        return true;
    }

    /**
     * Builds a new map keyed by table field names with values converted by type, e.g.
     * {"Name":"A","Age":"5"} becomes {"name":"A","age":5} when Age is INT. Unknown names or a
     * NumberFormatException make it return false. An smpid differing from feature.id throws 400,
     * and smpid is always removed from the result.
     */
    private boolean convertFeatureProperties(Feature feature, CommonDataMetaInfo dataMetaInfo) {
        AtomicBoolean result = new AtomicBoolean(true);
        try {
            // A body without properties becomes an empty map, so the conversion succeeds and only
            // the geometry is applied.
            if (feature.properties == null) {
                feature.properties = new HashMap<>();
            }
            Map<String, Object> properties = new HashMap<>();
            feature.properties.forEach((fieldName, fieldValue) -> {
                if (dataMetaInfo.fieldNames.contains(fieldName)) {
                    FieldType type = dataMetaInfo.fieldTypes.get(dataMetaInfo.fieldNames.indexOf(fieldName));
                    properties.put(dataMetaInfo.tableFieldNames.get(dataMetaInfo.fieldNames.indexOf(fieldName)),
                            parseFieldValue(type, fieldValue.toString()));
                } else {
                    result.set(false);
                }
            });
            // Checked on the original properties, so a mismatched smpid is reported even when
            // other properties were invalid.
            if (feature.properties.containsKey("smpid") && !StringUtils.equals(String.valueOf(feature.properties.get("smpid")), feature.id)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "not support to change smpid");
            }
            properties.remove("smpid");
            feature.properties = properties;
        } catch (NumberFormatException e) {
            result.set(false);
        }
        return result.get();
    }

    /**
     * INT, LONG and DOUBLE go through the Tool parsers, BOOLEAN is true only for "true" in any
     * case, and every other type, geometry types included, keeps the string unchanged.
     */
    private Object parseFieldValue(FieldType type, String value) {
        Object object = null;
        switch (type) {
            case INT:
                object = Tool.parseInt(value);
                break;
            case LONG:
                object = Tool.parseLong(value);
                break;
            case DOUBLE:
                object = Tool.parseDouble(value);
                break;
            case BOOLEAN:
                object = Boolean.parseBoolean(value);
                break;
            default:
                object = value;
        }
        return object;
    }

    private Geometry parseGeometry(String geojson) {
        Geometry geometry = null;
        // GeometryJSON with 15 decimal places of precision; a read IOException yields null and
        // callers decide whether that is an error.
        GeometryJSON gjson = new GeometryJSON(15);
        try {
            geometry = gjson.read(geojson);
        } catch (IOException e) {
            // 解析失败时返回null
        }
        return geometry;
    }

    /**
     * Returns the table field name of the first geometry-typed field, or an empty name when there
     * is none.
     */
    private String getGeometryTableFieldName(CommonDataMetaInfo dataMetaInfo) {
        String geometryTableFiledName = "";
        int size = dataMetaInfo.fieldTypes.size();
        for (int i = 0; i < size; i++) {
            if (Tool.isGeometryType(dataMetaInfo.fieldTypes.get(i))) {
                geometryTableFiledName = dataMetaInfo.tableFieldNames.get(i);
                break;
            }
        }
        return geometryTableFiledName;
    }

    /**
     * Blank means not given; a non-numeric value throws NumberFormatException instead of returning
     * false.
     */
    private boolean isLimitValid(String limitVal) {
        if (StringUtils.isBlank(limitVal)) {
            return false;
        }
        int limit = Integer.parseInt(limitVal);
        return limit >= FeatureFilterParameter.LIMIT_MIN && limit <= FeatureFilterParameter.LIMIT_MAX;
    }

    /**
     * Only positive offsets apply; 0 or negative leaves the default.
     */
    private boolean isOffsetValid(String offsetVal) {
        if (StringUtils.isBlank(offsetVal)) {
            return false;
        }
        return Integer.parseInt(offsetVal) > 0;
    }

    /**
     * Runs only when the body has a geometry member, otherwise returns null. A JSON null geometry
     * is parsed as "{}". An unparseable geometry is rejected when the dataset has a geometry
     * field, and a parsed one is rejected when it has none.
     */
    private Geometry extractGeometry(CommonDataMetaInfo commonDataMetaInfo, JSONObject jsonObject) {
        Geometry geometry = null;
        boolean includeGeometryField = hasGeometryField(commonDataMetaInfo);
        if (jsonObject.containsKey(GEOMETRY)) {
            geometry = parseGeometry(ObjectUtils.firstNonNull(jsonObject.get(GEOMETRY), "{}").toString());
            if (geometry == null && includeGeometryField) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, BAD_GEOMETRY_ERROR_MESSAGE);
            }
            if ((geometry != null) && !includeGeometryField) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "feature dose not contain geometry field");
            }
        }
        return geometry;
    }

    /**
     * True when any field type is a geometry type.
     */
    private boolean hasGeometryField(CommonDataMetaInfo commonDataMetaInfo) {
        AtomicBoolean includeGeometryField = new AtomicBoolean(false);
        commonDataMetaInfo.fieldTypes.forEach(fieldType -> {
            if (Tool.isGeometryType(fieldType)) {
                includeGeometryField.set(true);
            }
        });
        return includeGeometryField.get();
    }

    /**
     * Compares the text after the last dot with each blacklist entry ignoring case, so "a.JSP" is
     * rejected when "jsp" is listed. A blank name or an empty list skips the check.
     */
    public static void checkDataFileNameValid(String fileName, List<String> fileSuffixBlackList) {
        if (StringUtils.isBlank(fileName) || CollectionUtils.isEmpty(fileSuffixBlackList)) {
            return;
        }
        String extension = StringUtils.substringAfterLast(fileName, ".");
        if (fileSuffixBlackList.stream().anyMatch(suffix -> StringUtils.equalsIgnoreCase(suffix, extension))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.DATA_FILE_INVALID_AND_MAYBE_MALICIOUS));
        }
    }

    public static void checkDataFileNameValidWhiteList(String fileName, List<String> fileSuffixWhiteList) {
        if (StringUtils.isBlank(fileName) || CollectionUtils.isEmpty(fileSuffixWhiteList)) {
            return;
        }
        String extension = StringUtils.substringAfterLast(fileName, ".");
        // List.contains is case-sensitive here, so "a.CSV" is rejected when only "csv" is listed.
        // An empty whitelist disables the check.
        if (!fileSuffixWhiteList.contains(extension)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(com.torrerio.iportal.structureddata.resource.StructureddataResource.DATA_FILE_INVALID_AND_MAYBE_MALICIOUS));
        }
    }

    /**
     * Looks up the "dataItemComponent" bean from the Spring context of "iportalDatabaseContext" on
     * every call; checkDataFileNameValid does this twice.
     */
    private DataItemComponentBase getDataItemComponent() {
        ApplicationContext beanFactory = (ApplicationContext) DatabaseContextContainer.getInstance()
                .get("iportalDatabaseContext").getBeanFactory();
        return (DataItemComponentBase) beanFactory.getBean("dataItemComponent");
    }

    /**
     * The blacklist check runs first, then the whitelist check; a file name must pass both.
     */
    public void checkDataFileNameValid(String fileName) {
        checkDataFileNameValid(fileName, getDataItemComponent().getFileSuffixBlackList());
        checkDataFileNameValidWhiteList(fileName, getDataItemComponent().getFileSuffixWhiteList());
    }

    /**
     * computeIfAbsent stores whatever getIndexBoundsFromConfig returns, fallbacks included; an
     * exception stores nothing, so the code is tried again on the next request.
     */
    protected Rectangle2D getIndexBounds(Integer epsgCode) {
        return boundsCache.computeIfAbsent(epsgCode, this::getIndexBoundsFromConfig);
    }

    /**
     * 从常用投影坐标系的meta文件中获取对应的正方形范围数据
     *
     * @param epsgCode 投影坐标系编号
     */
    protected Rectangle2D getIndexBoundsFromConfig(Integer epsgCode) {
        // Reads "epsgcodes/<code>.json" from the classpath and uses its extent only when it has
        // exactly four values, passed to Rectangle2D in file order. A missing file, a read failure
        // or another size falls back to getIndexBoundsFallBack.
        URL url = getIndexBoundsConfigURL(epsgCode);
        if (url != null) {
            try {
                String content = IOUtils.toString(url, StandardCharsets.UTF_8);
                SpatialReference spatialReference = JSON.parseObject(content, SpatialReference.class);
                if (CollectionUtils.size(spatialReference.extent) == 4) {
                    return new Rectangle2D(spatialReference.extent.get(0), spatialReference.extent.get(1),
                            spatialReference.extent.get(2), spatialReference.extent.get(3));
                }
            } catch (IOException e) {
                logger.warn("find bounds from webjar-resources failed");
            }
        }
        return getIndexBoundsFallBack(epsgCode);
    }

    /**
     * E.g. code 3857 resolves "META-INF/resources/epsgcodes/3857.json" through the context class
     * loader; null when absent.
     */
    protected URL getIndexBoundsConfigURL(Integer epsgCode) {
        return Thread.currentThread().getContextClassLoader()
                .getResource("META-INF/resources/epsgcodes/" + epsgCode + ".json");
    }

    /**
     * Geographic systems keep the default rectangle, Mercator and spherical Mercator get a
     * symmetric square, and other projected or plane systems throw UnsupportedOperationException.
     * The result is then squared by growing the right edge or lowering the bottom edge.
     */
    protected Rectangle2D getIndexBoundsFallBack(Integer epsgCode) {
        PrjCoordSys coordSys = PrjCoordSysConversionTool.getPrjCoordSys(epsgCode);
        Rectangle2D rectangle2D = new Rectangle2D(-180, -90, 180, 90);
        if (coordSys.type != PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
            if (coordSys.projection != null) {
                if (coordSys.projection.type == ProjectionType.PRJ_MERCATOR
                        || coordSys.projection.type == ProjectionType.PRJ_SPHERE_MERCATOR) {
                    rectangle2D.setLeft(-2.0037508342789244E7D);
                    rectangle2D.setTop(2.0037508342789244E7D);
                    rectangle2D.setRight(2.0037508342789244E7D);
                    rectangle2D.setBottom(-2.0037508342789244E7D);
                } else {
                    throw new UnsupportedOperationException("failed to get the bounds");
                }
            } else {
                throw new UnsupportedOperationException(
                        "unsupport to get the bounds for plane without projection coordinate system!");
            }
        }

        // 使得x and y 长度一致
        double size = Math.max(rectangle2D.width(), Math.abs(rectangle2D.height()));
        // For the default rectangle the width is 360 and the height's absolute value is 180, so
        // size is 360; the right edge stays put and getBottom() drops by 180.
        rectangle2D.setRight(rectangle2D.getRight() + (size - rectangle2D.width()));
        rectangle2D.setBottom(rectangle2D.getBottom() - (size - Math.abs(rectangle2D.height())));
        return rectangle2D;
    }
}
