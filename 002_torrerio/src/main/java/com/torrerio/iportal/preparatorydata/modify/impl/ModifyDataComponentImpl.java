/*
 * Replaces the stored content of one existing SD data item with the single record parsed from an
 * uploaded file. The file is uploaded into a per-user temporary directory, and the item's current
 * meta info is read by id. Import parameters are built from it and the request, and the file's
 * first page is parsed. Exactly one record whose field types match the stored ones, in order, must
 * result. That record is re-stored under the old id. The upload directory is deleted in a finally
 * block whatever the outcome.
 */
package com.torrerio.iportal.preparatorydata.modify.impl;

import com.torrerio.iportal.preparatorydata.common.ProcessingDataCommon;
import com.torrerio.iportal.preparatorydata.commontypes.DataCheckPolicy;
import com.torrerio.iportal.preparatorydata.commontypes.DataImportParameter;
import com.torrerio.iportal.preparatorydata.commontypes.RowInfo;
import com.torrerio.iportal.preparatorydata.commontypes.StorageInfo;
import com.torrerio.iportal.preparatorydata.commontypes.UpdateDataParameter;
import com.torrerio.iportal.preparatorydata.component.PreparatorydataComponent;
import com.torrerio.iportal.preparatorydata.component.StorageDataComponent;
import com.torrerio.iportal.preparatorydata.manager.StorageManager;
import com.torrerio.iportal.preparatorydata.modify.ModifyDataComponent;
import com.torrerio.iportal.preparatorydata.resource.PreparatorydataResource;
import com.torrerio.iportal.preparatorydata.utils.Tool;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataSourceType;
import com.torrerio.server.config.IportalUploadSetting;
import com.torrerio.services.components.DataException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ModifyDataComponentImpl implements ModifyDataComponent {
  /**
   * Supplies the localized messages for the DataExceptions thrown below and backs the logger.
   */
  private static TypedResourceManager<PreparatorydataResource> resourceManager = new TypedResourceManager<>(PreparatorydataResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(ModifyDataComponentImpl.class, resourceManager);
  /**
   * Base of each upload directory, UPLOAD_PATH/userId/sourceId/; for example, with a temp dir of
   * /tmp, user u1 and source s1 give /tmp/uploadData/u1/s1/.
   */
  public static final String UPLOAD_PATH = System.getProperty("java.io.tmpdir") + File.separator + "uploadData";
  /**
   * An update must parse to exactly this many content entries; zero or two both fail the
   * uniqueness check.
   */
  public static final int LIMIT_NUM_OF_DATA = 1;
  /**
   * Page size for reading page 1, so at most this many entries are parsed before the size check.
   */
  public static final int IMPORT_PAGE_SIZE = 100000;

  @Autowired
  PreparatorydataComponent preparatorydataComponent;

  /**
   * Lets the upload component be set without Spring injection.
   */
  public void setPreparatorydataComponent(PreparatorydataComponent preparatorydataComponent) {
    this.preparatorydataComponent = preparatorydataComponent;
  }

  @Override
  public PostResult update(UpdateDataParameter parameter, HttpServletRequest request) throws DataException {
    //文件上传
    IportalUploadSetting uploadSetting = new IportalUploadSetting();
    // The request's suffix allow and deny lists are copied into the upload setting before the
    // upload runs.
    uploadSetting.fileSuffixWhiteList = parameter.fileSuffixWhiteList;
    uploadSetting.fileSuffixBlackList = parameter.fileSuffixBlackList;
    // Runs before the try, so an upload failure skips the finally cleanup.
    Map<String, String> uploadRsInfo = preparatorydataComponent.upload(uploadSetting, parameter.getUserId(), parameter.getMaxCapacity(), request);
    String source = UPLOAD_PATH + File.separator + parameter.getUserId() + File.separator + uploadRsInfo.get("sourceId")
        + File.separator;
    PostResult result = new PostResult();
    DataItem dataItem = parameter.getDataItem();
    DataMetaInfo dataMetaInfo = dataItem.dataMetaInfo;
    StorageDataComponent component;
    CommonDataMetaInfo commonMetaInfo;
    try {
      //获取sd存储
      Optional<StorageDataComponent> sourceBytype = StorageManager.getInstance().getSourceBytype(DataSourceType.SD);
      // With no SD component registered, nothing is stored and an empty PostResult is returned,
      // though the upload is still deleted.
      if (sourceBytype.isPresent()) {
        component = sourceBytype.get();
        // The item's id is passed as a string; the field types and id read here are reused below.
        commonMetaInfo = component.selectMetaInfo(String.valueOf(dataItem.id));
        DataImportParameter importParameter = buildImportParameter(parameter, dataMetaInfo, commonMetaInfo);
        File file = ProcessingDataCommon.getFile(source);
        // Takes the text after the last dot, for example "a.b.csv" gives "csv".
        String suffix = StringUtils.substringAfterLast(file.getName(), ".");
        // Under the FORCE policy, a force result is stored first; it is replaced at the end if the
        // update completes.
        if (DataCheckPolicy.FORCE.equals(parameter.getDataCheckPolicy())) {
          MethodResult forceResult = ProcessingDataCommon.getForceResult(importParameter, file, suffix);
          if (null != forceResult) {
            result.customResult = forceResult.getCustomResult();
          }
        }
        List<RowInfo> rowInfoList = new ArrayList<>();
        List<CommonDataContentInfo> contentInfoList;
        contentInfoList = Tool.resolve(file, importParameter,suffix, 1, IMPORT_PAGE_SIZE, true);
        // Field types must be resolved before they are compared with the stored types.
        ProcessingDataCommon.resolveFieldTypes(contentInfoList);
        StorageInfo storageInfo = new StorageInfo();
        // Objects.equals boxes both ints, so this is a plain value comparison against 1.
        if (!Objects.equals(LIMIT_NUM_OF_DATA, contentInfoList.size())) {
          throw new DataException(resourceManager.getMessage(PreparatorydataResource.DATA_MUST_BE_UNIQUE));
        }
        CommonDataContentInfo contentInfo = contentInfoList.get(0);
        // isEqualList compares position by position, so the same types in a different order are
        // rejected.
        if (!ListUtils.isEqualList(contentInfo.fieldTypes, commonMetaInfo.fieldTypes)) {
          throw new DataException(resourceManager.getMessage(PreparatorydataResource.DATATYPES_ARE_DIFFERENT));
        }
        RowInfo rowInfo = ProcessingDataCommon.collectRowInfoForStorage(importParameter, contentInfo);
        // Carries the existing item's id into reStorageData instead of the id built from the file.
        rowInfo.getCommonDataMetaInfo().id = commonMetaInfo.id;
        storageInfo.setRowInfo(rowInfo);
        // reStorageData runs first, and its return value is passed on to storageMoreData.
        ProcessingDataCommon.storageMoreData(component, contentInfo, importParameter, file, suffix, component.reStorageData(storageInfo), rowInfo);
        rowInfoList.add(rowInfo);
        // Overwrites any force result set earlier with the check results of the single row.
        result.customResult = ProcessingDataCommon.getCheckResults(rowInfoList);
      }
      return result;
    } finally {
      // Removes the upload directory on success and on any exception, including the two
      // DataExceptions above.
      ProcessingDataCommon.deleteFile(source);
    }
  }

  /**
   * Field types come from the stored meta info, while header, encoding, EPSG code and separator
   * come from the request's meta info.
   */
  private static DataImportParameter buildImportParameter(UpdateDataParameter parameter, DataMetaInfo dataMetaInfo, CommonDataMetaInfo dataContentInfo) {
    DataImportParameter importParameter = new DataImportParameter();
    importParameter.dataCheckPolicy = parameter.getDataCheckPolicy();
    importParameter.fieldTypes = dataContentInfo.fieldTypes;
    importParameter.firstRowIsHead = dataMetaInfo.getFirstRowIsHead();
    importParameter.fileEncoding = dataMetaInfo.getFileEncoding();
    importParameter.epsgCode = dataMetaInfo.getEpsgCode();
    importParameter.separator = dataMetaInfo.getSeparator();
    return importParameter;
  }
}
