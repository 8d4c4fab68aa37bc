/*
 * Stores, re-stores and exports tabular data kept in PostGIS-backed tables through a shared
 * StructureddataComponent. Most entry points load that component lazily from StorageManager while
 * the static field is still null. storageData creates a portal item, a table and its metadata,
 * then inserts the first batch of rows. pagingStorageData appends later batches to the table that
 * storageData put into the StorageInfo, so it must run after storageData. On failure, these two
 * record-inserting paths undo the import through rollbackImport, using the ids and table names
 * gathered in the StorageInfo. reStorageData rebuilds an existing table by filling a new one and
 * swapping it in, and doExport writes a table to a temp file as xlsx, xls, csv or geojson, paging
 * in blocks of maxPageSize.
 */
package com.torrerio.iportal.structureddata.component.storage;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.alibaba.fastjson.JSON;
import com.google.common.base.Stopwatch;
import com.torrerio.iportal.preparatorydata.commontypes.CheckResult;
import com.torrerio.iportal.preparatorydata.commontypes.RowInfo;
import com.torrerio.iportal.preparatorydata.commontypes.StorageInfo;
import com.torrerio.iportal.preparatorydata.component.StorageDataComponent;
import com.torrerio.iportal.structureddata.commontypes.FeatureFilterParameter;
import com.torrerio.iportal.structureddata.commontypes.ImportException;
import com.torrerio.iportal.structureddata.commontypes.OGCFeatureCollection;
import com.torrerio.iportal.structureddata.commontypes.Page;
import com.torrerio.iportal.structureddata.commontypes.RecordSearchParameter;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.structureddata.resource.StructureddataResource;
import com.torrerio.iportal.structureddata.storage.StorageManager;
import com.torrerio.iportal.structureddata.utils.Tool;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.FieldType;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.services.components.DataException;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.stereotype.Component;

@Component("sDStorageDataComponentImpl")
public class SDStorageDataComponentImpl implements StorageDataComponent {
	/**
	 * Name of the geometry column that exports drop and that getExportFieldNames leaves
	 * unconverted.
	 */
	public static final String MSGEOMETRY = "msgeometry";
	/**
	 * Supplies the localized message resources that the logger below is built with.
	 */
	private static TypedResourceManager<StructureddataResource> structureddataResourceManager = new TypedResourceManager<>(
			StructureddataResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(SDStorageDataComponentImpl.class,
			structureddataResourceManager);
	/**
	 * Upper bound on generated table names; resolveTableName cuts anything longer.
	 */
	private static final int maxTableNameLength = 63;
	// 导出单次查询最大结果数
	private static final int maxPageSize = 100000;

	/**
	 * Pulls the component from the StorageManager singleton; callers invoke this only while the
	 * static field is null, so an instance set through the setter is kept.
	 */
	private static void initStructureddataComponent() {
		structureddataComponent = StorageManager.getInstance().getStructureddataComponent();
	}

	/**
	 * Replaces the component for all instances, since the field is static; a value set here is not
	 * overwritten by the lazy initialisation.
	 */
	public static void setStructureddataComponent(StructureddataComponent structureddataComponentMock) {
		structureddataComponent = structureddataComponentMock;
	}

	/**
	 * Shared by every instance; stays null until first use or until the setter runs.
	 */
	private static StructureddataComponent structureddataComponent;
	/**
	 * CSV columns are joined with this comma, and rows end with the platform line separator.
	 */
	private static final String fieldSeparator = ",";
	private static final String lineSeparator = System.lineSeparator();

	@Override
	public StorageInfo storageData(StorageInfo storageInfo) throws DataException {
		// Fails before anything is created, so no rollback is needed when the database is
		// unreachable.
		if (!StorageManager.getInstance().checkPostgisConnect()) {
			logger.error("can not connect postgis");
			throw new DataException("can not connect postgis");
		}
		if (structureddataComponent == null) {
			initStructureddataComponent();
		}
		List<String> dataIds = new ArrayList<>();
		RowInfo rowInfo = storageInfo.getRowInfo();
		try {
			CommonDataMetaInfo commonDataMetaInfo = rowInfo.getCommonDataMetaInfo();
			CommonDataContentInfo content = rowInfo.getContent();
			// 储存入库
			if (commonDataMetaInfo.id == null) {
				// A new portal item is added only when the metadata has no id yet; the resulting
				// id drives the table name and the rollback.
				commonDataMetaInfo.id = structureddataComponent.addDataItemInPortalStorage(commonDataMetaInfo);
			}
			// Recording the id before the table exists lets rollbackImport delete the portal item
			// and metadata even if createTable fails.
			storageInfo.getImportedDataids().add(commonDataMetaInfo.id);
			dataIds.add(commonDataMetaInfo.id);
			// The table name combines the spelled-out data name with the id; for example, id "12"
			// and name "Roads" give "smp12_roads".
			commonDataMetaInfo.tableName = resolveTableName(Tool.useChineseSpell(commonDataMetaInfo.name),
					commonDataMetaInfo.id);
			structureddataComponent.createTable(commonDataMetaInfo);
			// Added only after createTable returns, so rollback drops only tables that were
			// actually created.
			storageInfo.getImportedTableNames().add(commonDataMetaInfo.tableName);
			// The stored metadata gets a leading smpid INT column, while the rows below are
			// inserted using the original table field names, without it.
			CommonDataMetaInfo toBeUpdateCommonDataMetaInfo = withSmpidField(commonDataMetaInfo, content);
			structureddataComponent.insertDataMetaInfo(toBeUpdateCommonDataMetaInfo);
			List<String> tableFieldNames = new ArrayList<>(commonDataMetaInfo.tableFieldNames);
			structureddataComponent.insertRowsWithoutCheck(commonDataMetaInfo.tableName, tableFieldNames,
					rowInfo.getNeedInsertRow());
			CheckResult checkResult = rowInfo.getCheckResult();
			if (checkResult != null) {
				checkResult.setId(commonDataMetaInfo.id);
			}
			// Thumbnail creation runs last, once the table holds its rows.
			structureddataComponent.createThumbnail(dataIds);
			storageInfo.setDataMetaInfo(commonDataMetaInfo);
			return storageInfo;
		} catch (Exception exception) {
			rollbackImport(storageInfo);
			logger.error("storage data failed, exception is", exception);
			if (exception instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new DataException("storage data failed", exception);
		}
	}


	@Override
	public StorageInfo reStorageData(StorageInfo storageInfo) throws DataException {
		RowInfo rowInfo = storageInfo.getRowInfo();
		CommonDataMetaInfo commonDataMetaInfo = rowInfo.getCommonDataMetaInfo();
		// Reloads the stored metadata for this id with smpid and geometry entries stripped, so the
		// new table is built from the stored field lists.
		CommonDataMetaInfo initCommonDataMetaInfo = selectMetaInfo(commonDataMetaInfo.id);
		if (!StorageManager.getInstance().checkPostgisConnect()) {
			logger.error("can not connect postgis");
			throw new DataException("can not connect postgis");
		}
		if (structureddataComponent == null) {
			initStructureddataComponent();
		}
		List<String> dataIds = new ArrayList<>();
		try {
			dataIds.add(initCommonDataMetaInfo.id);
			// 重新创建结构化数据表
			// 先写入新表，成功后删除旧表并把新表改为旧表名，失败时旧表和数据保持不变
			String oldTableName = initCommonDataMetaInfo.tableName;
			// The millisecond timestamp gives the new table a name distinct from the old one; for
			// example, id "12" becomes "12_" plus the time before resolveTableName builds the
			// name.
			initCommonDataMetaInfo.tableName = resolveTableName(Tool.useChineseSpell(initCommonDataMetaInfo.name),
					initCommonDataMetaInfo.id + "_" + System.currentTimeMillis());
			structureddataComponent.createTable(initCommonDataMetaInfo);
			try {
				structureddataComponent.insertRowsWithoutCheck(initCommonDataMetaInfo.tableName,
						initCommonDataMetaInfo.tableFieldNames, rowInfo.getNeedInsertRow());
			} catch (Exception e) {
				structureddataComponent.dropTable(initCommonDataMetaInfo.tableName);
				throw e;
			}
			// From here the old table is gone, so the rename must follow for the data to keep its
			// original table name.
			structureddataComponent.dropTable(oldTableName);
			structureddataComponent.renameTable(initCommonDataMetaInfo.tableName, oldTableName);
			initCommonDataMetaInfo.tableName = oldTableName;
			CheckResult checkResult = rowInfo.getCheckResult();
			if (checkResult != null) {
				checkResult.setId(initCommonDataMetaInfo.id);
			}
			// Copies the stored id and the restored table name back onto the caller's metadata
			// object, which storageInfo then carries.
			commonDataMetaInfo.id = initCommonDataMetaInfo.id;
			commonDataMetaInfo.tableName = initCommonDataMetaInfo.tableName;
			storageInfo.setDataMetaInfo(commonDataMetaInfo);
			// Field names and types are re-read after the swap, keeping smpid but not the trailing
			// geometry entry, and are written back to the metadata.
			CommonDataMetaInfo dataMetaInfo = selectMetaInfoSkipGeo(initCommonDataMetaInfo.id);
			structureddataComponent.updateDataFieldNamesAndType(dataMetaInfo);
			structureddataComponent.createThumbnail(dataIds);
			return storageInfo;
		} catch (Exception e) {
			logger.error("update data failed, exception is", e);
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new DataException("update data failed", e);
		}
	}

	/**
	 * Appends one more batch of rows to the table named in storageInfo's data metadata, which
	 * storageData set; it must therefore follow a successful storageData for the same StorageInfo.
	 */
	@Override
	public void pagingStorageData(StorageInfo storageInfo) throws DataException {
		RowInfo rowInfo = storageInfo.getRowInfo();
		try {
			CommonDataMetaInfo dataMetaInfo=storageInfo.getDataMetaInfo();
			structureddataComponent.insertRowsWithoutCheck(dataMetaInfo.tableName, dataMetaInfo.tableFieldNames,
					rowInfo.getNeedInsertRow());
			if(rowInfo.getCheckResult()!=null){
				rowInfo.getCheckResult().setId(dataMetaInfo.id);
			}
		} catch (InterruptedException | ImportException exception) {
			rollbackImport(storageInfo);
			logger.error("storage data failed, exception is", exception);
			if (exception instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new DataException("storage data failed", exception);
		}
	}


	/**
	 * Returns stored metadata with the smpid column removed from the front and the ms_geometry
	 * column removed from the end of the three parallel lists.
	 */
	@Override
	public CommonDataMetaInfo selectMetaInfo(String id) {
		if (structureddataComponent == null) {
			initStructureddataComponent();
		}
		CommonDataMetaInfo dataMetaInfo = structureddataComponent.getSimpleDataMetaInfo(id);
		// Once smpid appears anywhere, the first entry of each list is removed whatever its name;
		// withSmpidField puts smpid at index 0.
		if (dataMetaInfo.fieldNames.contains("smpid")) {
			dataMetaInfo.fieldNames.subList(0, 1).clear();
			dataMetaInfo.fieldTypes.subList(0, 1).clear();
			dataMetaInfo.tableFieldNames.subList(0, 1).clear();
		}
		// The size is taken after the smpid removal: [smpid, a, b, ms_geometry] becomes [a, b,
		// ms_geometry], listSize is 3, and index 2 is then cleared to leave [a, b].
		int listSize = dataMetaInfo.fieldNames.size();
		if (dataMetaInfo.fieldNames.contains("ms_geometry")) {
			dataMetaInfo.fieldNames.subList(listSize - 1, listSize).clear();
			dataMetaInfo.fieldTypes.subList(listSize - 1, listSize).clear();
			dataMetaInfo.tableFieldNames.subList(listSize - 1, listSize).clear();
		}
		return dataMetaInfo;
	}

	/**
	 * Writes the table to java.io.tmpdir as name.type and returns that path, or returns null when
	 * any step throws.
	 */
	@Override
	public String doExport(String dataId) {
		try {
			if (structureddataComponent == null) {
				initStructureddataComponent();
			}
			Stopwatch stopwatch = Stopwatch.createStarted();
			CommonDataMetaInfo dataMetaInfo = structureddataComponent.getDataMetaInfo(dataId);
			// 如果元信息没有type属性，则默认导出成csv文件。
			dataMetaInfo.type = dataMetaInfo.type == null ? "csv" : dataMetaInfo.type;
			String filePath = System.getProperty("java.io.tmpdir") + File.separator + dataMetaInfo.name + "." + dataMetaInfo.type;
			// Both paths are made absolute and normalized, so a name whose ".." segments lead out
			// of the temp directory, or one that resolves to the directory itself, is rejected
			// before any file is opened.
			Path exportBaseDir = Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath().normalize();
			Path exportFile = Paths.get(filePath).toAbsolutePath().normalize();
			if (!exportFile.startsWith(exportBaseDir) || exportFile.equals(exportBaseDir)) {
				throw new IllegalArgumentException("invalid export file name");
			}
			// Both lists are the metadata's own lists, so the removals below change dataMetaInfo
			// too; fieldNames supplies the headers and tableFieldNames the selected columns.
			List<String> fieldNames = dataMetaInfo.fieldNames;
			List<String> tableFieldNames = getExportFieldNames(dataMetaInfo);
			if ("xlsx".equals(dataMetaInfo.type) || "xls".equals(dataMetaInfo.type)) {
				fieldNames.removeIf(field -> MSGEOMETRY.equals(field) || "smpid".equals(field));
				tableFieldNames.removeIf(field -> MSGEOMETRY.equals(field) || "smpid".equals(field));
				// Each column gets a one-element head list, the header form EasyExcel takes.
				List<List<String>> headLists = toHeadLists(fieldNames);
				// Resources close in reverse order, so the ExcelWriter finishes the workbook
				// before the stream under it is closed.
				try (OutputStream outputStream = Files.newOutputStream(Paths.get(filePath));
					 ExcelWriter excelWriter = EasyExcel.write(outputStream).head(headLists).build();) {
					RecordSearchParameter recordSearchParameter = new RecordSearchParameter();
					recordSearchParameter.tableFieldNames = tableFieldNames;
					recordSearchParameter.dataTableName = dataMetaInfo.tableName;
					recordSearchParameter.pageSize = maxPageSize;
					recordSearchParameter.currentPage = 1;
					// The first page is always fetched, and its total decides between a single
					// write and the paged loop.
					Page<Object> records = structureddataComponent.getDatasetRecords(recordSearchParameter);
					WriteSheet writeSheet = EasyExcel.writerSheet("sheet1").head(headLists)
							.registerWriteHandler(new LongestMatchColumnWidthStyleStrategy()).build();
					if (records.total > maxPageSize) {
						// 分页导出
						while (records.content.size() != 0) {
							List<Object> exportRecords = records.content;
							if (recordSearchParameter.currentPage != 1) {
								excelWriter.write(toRowLists(exportRecords), writeSheet);
							} else {
								excelWriter.write(toRowLists(exportRecords), writeSheet);
							}
							recordSearchParameter.currentPage++;
							records = structureddataComponent.getDatasetRecords(recordSearchParameter);
						}
					} else {
						excelWriter.write(toRowLists(records.content), writeSheet);
					}
					stopwatch.stop();
				}
			} else if ("csv".equals(dataMetaInfo.type)) {
				fieldNames.removeIf(field -> MSGEOMETRY.equals(field) || "smpid".equals(field));
				tableFieldNames.removeIf(field -> MSGEOMETRY.equals(field) || "smpid".equals(field));
				try (OutputStream outputStream = Files.newOutputStream(Paths.get(filePath))) {
					// The buffer collects header and rows as text; writeCsvRows writes its whole
					// content each time it is called.
					StringBuffer exportRecordsBuffer = new StringBuffer();
					RecordSearchParameter recordSearchParameter = new RecordSearchParameter();
					recordSearchParameter.tableFieldNames = tableFieldNames;
					recordSearchParameter.dataTableName = dataMetaInfo.tableName;
					recordSearchParameter.pageSize = maxPageSize;
					Page<Object> records = structureddataComponent.getDatasetRecords(recordSearchParameter);
					if (records.total > maxPageSize) {
						while (records.content.size() != 0) {
							// Only the first page writes the byte order mark and the header line
							// before its rows.
							if (recordSearchParameter.currentPage == 1) {
								// 写入UTF-8 BOM
								outputStream.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
								writeCsvHeader(fieldNames, exportRecordsBuffer);
								writeCsvRows(outputStream, exportRecordsBuffer, records);
							} else {
								// Clearing the buffer keeps rows of earlier pages from being
								// written again, since writeCsvRows writes everything the buffer
								// holds.
								exportRecordsBuffer.setLength(0);
								writeCsvRows(outputStream, exportRecordsBuffer, records);
							}
							recordSearchParameter.currentPage++;
							records = structureddataComponent.getDatasetRecords(recordSearchParameter);
						}
					} else {
						// 写入UTF-8 BOM
						outputStream.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
						writeCsvHeader(fieldNames, exportRecordsBuffer);
						writeCsvRows(outputStream, exportRecordsBuffer, records);
					}
					stopwatch.stop();
				}
			} else if ("geojson".equals(dataMetaInfo.type)) {
				// Marker used to split the serialized collection into the text before the features
				// array and the text after it.
				String featuresSetsgement = "\"features\":[";
				FeatureFilterParameter filterParam = new FeatureFilterParameter();
				// 分页导出最大结果集
				filterParam.limit = maxPageSize;
				filterParam.offset = 0;
				filterParam.fieldInfos = Tool.parseFieldInfos(dataMetaInfo);
				filterParam.dataTableName = dataMetaInfo.tableName;
				filterParam.filterProperties = new HashMap<>();
				// Drops smpid from the queried fields; each fieldInfos entry is a map whose
				// tableFieldName key names the column.
				filterParam.fieldInfos.removeIf(fieldInfo -> "smpid".equals(((Map)fieldInfo).get("tableFieldName")));
				OGCFeatureCollection featureCollection = structureddataComponent.queryFeatureCollection(filterParam, dataMetaInfo);
				try (OutputStream outputStream = Files.newOutputStream(Paths.get(filePath))) {
					if (featureCollection.numberMatched > maxPageSize) {
						// geojson分页导出：拆分json头尾，逐页流式写入features
						Feature[] features = featureCollection.features.clone();
						featureCollection.features = new Feature[0];
						String emptyFeaturesFeatureCollectionJson = JSON.toJSONString(featureCollection);
						// For a serialization shaped like {A,"features":[],B}, jsonHead is
						// {A,"features":[ and jsonTail is ],B}. The head therefore carries the
						// first query's metadata, such as numberMatched.
						String jsonHead = emptyFeaturesFeatureCollectionJson.substring(0, emptyFeaturesFeatureCollectionJson.indexOf(featuresSetsgement)) + featuresSetsgement;
						String jsonTail = emptyFeaturesFeatureCollectionJson.substring(emptyFeaturesFeatureCollectionJson.indexOf(featuresSetsgement) + featuresSetsgement.length());
						// The first pass still sees the first query's nonzero numberReturned,
						// because only features was emptied; the loop ends when a query at the
						// advanced offset returns nothing.
						while (featureCollection.numberReturned != 0) {
							if (filterParam.offset == 0) {
								// 第一页拼接json头
								String featuresJson = JSON.toJSONString(features);
								// Stripping the outer brackets of the serialized array leaves
								// comma-separated features to splice between head and tail.
								featuresJson = featuresJson.substring(1, featuresJson.length() - 1);
								String writeFeaturesJson = jsonHead + featuresJson;
								outputStream.write(writeFeaturesJson.getBytes("UTF-8"));
							} else {
								String featuresJson = JSON.toJSONString(featureCollection.features);
								featuresJson = featuresJson.substring(1, featuresJson.length() - 1);
								// Later pages start with a comma so they continue the same array.
								featuresJson = "," + featuresJson;
								outputStream.write(featuresJson.getBytes("UTF-8"));
							}
							filterParam.offset += maxPageSize;
							featureCollection = structureddataComponent.queryFeatureCollection(filterParam, dataMetaInfo);
						}
						outputStream.write(jsonTail.getBytes("UTF-8"));
					} else {
						// Results within one page are serialized in one piece, features included.
						outputStream.write(JSON.toJSONString(featureCollection).getBytes("UTF-8"));
					}
				}
				stopwatch.stop();
			}
			logger.info("结构化数据导出用时{}ms", stopwatch.elapsed(TimeUnit.MILLISECONDS));
			return filePath;
		} catch (Exception e) {
			logger.error("导出结构化数据异常", e);
			return null;
		}
	}

	/**
	 * For any type but geojson, the loop runs as the orElse action and wraps geometry columns
	 * other than msgeometry in ST_AsText, so they export as text. For example, POINT column Loc
	 * becomes "st_astext(loc) as loc", since the whole expression is lower-cased. The list is
	 * changed in place and is the metadata's own tableFieldNames.
	 */
	private static List<String> getExportFieldNames(CommonDataMetaInfo metaInfo) {
		List<String> tableFieldNames = metaInfo.tableFieldNames;
		ActionOnCondition.of("geojson".equals(metaInfo.type))
				.orElse(() -> {
					for (int i = 0; i < metaInfo.fieldTypes.size(); i++) {
						List<FieldType> filterFieldType = Arrays.asList(FieldType.POINT, FieldType.POLYGON,
								FieldType.LINESTRING, FieldType.MULTILINESTRING, FieldType.MULTIPOINT, FieldType.MULTIPOLYGON);
						if (filterFieldType.contains(metaInfo.fieldTypes.get(i))
								&& !MSGEOMETRY.equals(metaInfo.fieldNames.get(i))) {
							String tableFieldName = tableFieldNames.get(i);
							tableFieldNames.set(i, ("ST_AsText(" + tableFieldName + ") as " + tableFieldName).toLowerCase());
						}
					}
				});
		return tableFieldNames;
	}

	/**
	 * Header names are written unquoted and comma-separated; the trailing comma is removed before
	 * the line separator is added.
	 */
	private void writeCsvHeader(List<String> fieldNames, StringBuffer exportRecordsBuffer) {
		for (String fieldName : fieldNames) {
			exportRecordsBuffer.append(fieldName).append(fieldSeparator);
		}
		exportRecordsBuffer.deleteCharAt(exportRecordsBuffer.length() - 1);
		exportRecordsBuffer.append(lineSeparator);
	}

	/**
	 * Each record is cast to a list of column values, and each value is quoted, with null written
	 * as an empty string and inner quotes doubled. For example, [1, null, say "hi"] becomes
	 * "1","","say ""hi""". The last comma of each row is removed, and the whole buffer, including
	 * the header on the first page, is written as UTF-8.
	 */
	private void writeCsvRows(OutputStream outputStream, StringBuffer exportRecordsBuffer, Page<Object> records) throws IOException {

		records.content.forEach(recordObject -> {
			for (Object columnObject : (List<Object>) recordObject) {
				exportRecordsBuffer.append('"').append(String.valueOf(Optional.ofNullable(columnObject).orElse("")).replace("\"", "\"\"")).append('"').append(fieldSeparator);
			}
			exportRecordsBuffer.deleteCharAt(exportRecordsBuffer.length() - 1);
			exportRecordsBuffer.append(lineSeparator);
		});
		outputStream.write(exportRecordsBuffer.toString().getBytes("UTF-8"));
	}

	private List<List<String>> toHeadLists(List<String> fieldNames) {
		List<List<String>> headLists = new ArrayList<List<String>>();
		for (String columnName : fieldNames) {
			List<String> head = new ArrayList<String>();
			head.add(columnName);
			headLists.add(head);
		}
		return headLists;
	}

	/**
	 * Casts each record to the List<Object> row form that excelWriter.write receives; the records
	 * are expected to already be lists.
	 */
	private List<List<Object>> toRowLists(List<Object> records) {
		List<List<Object>> rowLists = new ArrayList<List<Object>>();
		records.stream().forEach(record -> rowLists.add((List<Object>) record));
		return rowLists;
	}

	/**
	 * Works like selectMetaInfo but keeps smpid, dropping only the trailing ms_geometry entry;
	 * reStorageData uses it to refresh field names and types after the swap.
	 */
	public CommonDataMetaInfo selectMetaInfoSkipGeo(String id) {
		if (structureddataComponent == null) {
			initStructureddataComponent();
		}
		CommonDataMetaInfo dataMetaInfo = structureddataComponent.getSimpleDataMetaInfo(id);
		int listSize = dataMetaInfo.fieldNames.size();
		if (dataMetaInfo.fieldNames.contains("ms_geometry")) {
			dataMetaInfo.fieldNames.subList(listSize - 1, listSize).clear();
			dataMetaInfo.fieldTypes.subList(listSize - 1, listSize).clear();
			dataMetaInfo.tableFieldNames.subList(listSize - 1, listSize).clear();
		}
		return dataMetaInfo;
	}

	/**
	 * Drops every table recorded during the import, then deletes the metadata and portal items for
	 * all recorded ids. It works from what storageInfo collected, so only steps that were recorded
	 * are undone.
	 */
	private void rollbackImport(StorageInfo storageInfo) {
		List<String> importedTableNames = storageInfo.getImportedTableNames();
		List<String> importedDataids = storageInfo.getImportedDataids();
		for (String tableName : importedTableNames) {
			structureddataComponent.dropTable(tableName);
		}
		structureddataComponent.deleteDataMeta(importedDataids);
		structureddataComponent.deleteDataItemInPortalStorage(importedDataids);
	}

	/**
	 * 在结构化元数据字段最前面插入smpid字段信息。
	 *
	 * @param commonDataMetaInfo 原元数据
	 * @param commonDataContentInfo 数据内容信息
	 * @return 插入smpid字段后的元数据副本
	 */
	private static CommonDataMetaInfo withSmpidField(CommonDataMetaInfo commonDataMetaInfo,
													 CommonDataContentInfo commonDataContentInfo) {
		// Field names and types come from the content info, while table field names come from the
		// clone, each with smpid put first. For example, content fields [name, age] give [smpid,
		// name, age] with types [INT, ...]. The new lists are assigned to the clone only.
		CommonDataMetaInfo toBeUpdateMetaInfo = commonDataMetaInfo.clone();
		List<String> targetFieldName = new ArrayList<>();
		targetFieldName.add("smpid");
		targetFieldName.addAll(commonDataContentInfo.fieldNames);
		toBeUpdateMetaInfo.fieldNames = targetFieldName;

		List<String> targetTableFieldName = new ArrayList<>();
		targetTableFieldName.add("smpid");
		targetTableFieldName.addAll(toBeUpdateMetaInfo.tableFieldNames);
		toBeUpdateMetaInfo.tableFieldNames = targetTableFieldName;

		List<FieldType> fieldTypes = new ArrayList<>();
		fieldTypes.add(FieldType.INT);
		fieldTypes.addAll(commonDataContentInfo.fieldTypes);
		toBeUpdateMetaInfo.fieldTypes = fieldTypes;
		return toBeUpdateMetaInfo;
	}

	/**
	 * Special characters are replaced, the "smp" + id + "_" prefix is added, and the result is
	 * lower-cased. Names longer than 63 characters keep only their first 63, so a long data name
	 * is cut while the id prefix stays.
	 */
	public static String resolveTableName(String fileName, String dataid) {
		fileName = Tool.replaceSpecialChars(fileName);
		String tableName = ("smp" + dataid + "_" + fileName).toLowerCase();
		if (tableName.length() > maxTableNameLength) {
			tableName = StringUtils.substring(tableName, 0, maxTableNameLength);
		}
		return tableName;
	}

}
