/*
 * Uploads, previews and imports user data files kept in a per-user temporary directory. upload
 * writes the first multipart item to UPLOAD_PATH/userId/sourceId/ and returns the random sourceId;
 * preview and storage rebuild that path through resolveSourcePath, which rejects ids that escape
 * the user's directory. preview parses a small first page and trims it, while storage parses a
 * large first page, hands each content to the StorageDataComponent for the source type and passes
 * the path to ProcessingDataCommon.deleteFile in a finally block. Each upload also starts a
 * background sweep of entries older than a day.
 */
package com.torrerio.iportal.preparatorydata.component.impl;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.torrerio.iportal.preparatorydata.common.ProcessingDataCommon;
import com.torrerio.iportal.preparatorydata.commontypes.DataCheckPolicy;
import com.torrerio.iportal.preparatorydata.commontypes.DataImportParameter;
import com.torrerio.iportal.preparatorydata.commontypes.DataPreviewParameter;
import com.torrerio.iportal.preparatorydata.commontypes.PreviewResult;
import com.torrerio.iportal.preparatorydata.commontypes.RowInfo;
import com.torrerio.iportal.preparatorydata.commontypes.StorageInfo;
import com.torrerio.iportal.preparatorydata.component.PreparatorydataComponent;
import com.torrerio.iportal.preparatorydata.component.StorageDataComponent;
import com.torrerio.iportal.preparatorydata.manager.StorageManager;
import com.torrerio.iportal.preparatorydata.resource.PreparatorydataResource;
import com.torrerio.iportal.preparatorydata.utils.Tool;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataSourceType;
import com.torrerio.server.config.IportalUploadSetting;
import com.torrerio.services.components.DataException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.stereotype.Component;

@Component
public class PreparatorydataComponentImpl implements PreparatorydataComponent {
    private static TypedResourceManager<PreparatorydataResource> resourceManager = new TypedResourceManager(PreparatorydataResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(PreparatorydataComponentImpl.class, resourceManager);
    /**
     * One worker with a SynchronousQueue and DiscardPolicy: a task submitted while the worker is
     * busy is dropped silently, not queued, so at most one expired-file sweep runs at a time and
     * bursts of uploads never pile up sweeps.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactoryBuilder().setNameFormat("deleteExpiredFiles-%d").build(),
            new ThreadPoolExecutor.DiscardPolicy()
    );

    public static final String UPLOAD_PATH = System.getProperty("java.io.tmpdir") + File.separator + "uploadData";
    public static final Long MILLISECONDS_PER_DAY = 1000 * 60 * 60 * 24L;//一天的毫秒数
    public static final Integer DEFAULT_EPSGCODE = 4326;
    public static final int IMPORT_PAGE_SIZE = 100000;
    public static final int PREVIEW_PAGE_SIZE = 500;
    /**
     * Length of the random sourceId; with the 36-character alphabet that gives 36^8, about 2.8
     * trillion possible ids.
     */
    public static final int SOURCE_ID_COUNT = 8;
    /**
     * A user's upload directory may hold at most maxCapacity times this value; with maxCapacity
     * 1,000 the limit is 5,000 bytes.
     */
    public static final int CAPACITY_MULTIPLE = 5;
    /**
     * preview clamps the requested size: 0 or less becomes this default, and anything above
     * PREVIEW_MAX_SIZE becomes 100.
     */
    public static final int PREVIEW_DEFAULT_SIZE = 20;
    public static final int PREVIEW_MAX_SIZE = 100;

    /**
     * Needs a sourceId returned by upload for the same userId. Only DataSourceType.SD reads the
     * file; any other type that has a storage component returns an empty MethodResult without
     * storing, yet its uploaded directory is still deleted. A DataException raised inside is
     * rethrown as a new DataException wrapping it.
     */
    @Override
    public MethodResult storage(String userId, HttpServletRequest httpServletRequest, String sourceId, DataImportParameter importParameter) throws DataException {
        /*
         * 根据数据源类型获取存储组件，SD 类型时解析上传的文件并存入数据库
         */
        String path = resolveSourcePath(userId, sourceId);
        // path is resolved before this try, so an invalid sourceId fails without deleting
        // anything; from here on the finally deletes the path whether the import returns or
        // throws.
        try {
            Optional<StorageDataComponent> storageOptional = StorageManager.getInstance().getSourceBytype(importParameter.sourceType);
            if (!storageOptional.isPresent()) {
                throw new DataException("can not get StorageDataComponent instance sourceType is " + importParameter.sourceType.name());
            }
            if (DataSourceType.SD.equals(importParameter.sourceType)) {
                File file = ProcessingDataCommon.getFile(path);
                String fileSuffix = StringUtils.substringAfterLast(file.getName(), ".");
                ProcessingDataCommon.initEpsgCode(importParameter);
                //强制导入校验
                if (DataCheckPolicy.FORCE.equals(importParameter.dataCheckPolicy)) {
                    // A non-null result ends the import here, before anything is parsed or stored;
                    // null lets the normal import go on.
                    MethodResult result = ProcessingDataCommon.getForceResult(importParameter, file, fileSuffix);
                    if (null != result) {
                        return result;
                    }
                }
                List<RowInfo> rowInfoList = new ArrayList<>();
                List<CommonDataContentInfo> resources = Tool.resolve(file, importParameter, fileSuffix, 1, IMPORT_PAGE_SIZE, true);
                ProcessingDataCommon.resolveFieldTypes(resources, importParameter);
                List<CommonDataMetaInfo> commonDataMetaInfos = new ArrayList<>();
                // One StorageInfo is reused for every content and only its rowInfo is replaced
                // each pass, so whatever its imported id and table-name lists hold carries over
                // from one content to the next.
                StorageInfo storageInfo = new StorageInfo();
                for (CommonDataContentInfo resource : resources) {
                    //收集需要存入数据库的数据
                    RowInfo rowInfo = ProcessingDataCommon.collectRowInfoForStorage(importParameter, resource);
                    storageInfo.setRowInfo(rowInfo);
                    StorageDataComponent storageBytype = storageOptional.get();
                    // storedInfo may be null; that content's metadata is then left out of the
                    // result, but its rowInfo and check result are still reported.
                    StorageInfo storedInfo = storageBytype.storageData(storageInfo);
                    ProcessingDataCommon.storageMoreData(storageBytype, resource, importParameter, file, fileSuffix, storedInfo, rowInfo);
                    rowInfoList.add(rowInfo);
                    if (storedInfo != null) {
                        commonDataMetaInfos.add(storedInfo.getDataMetaInfo());
                    }
                }
                return ProcessingDataCommon.packageResult(commonDataMetaInfos, ProcessingDataCommon.getCheckResults(rowInfoList));
            } else {
                return new MethodResult();
            }
        } catch (DataException e) {
            throw new DataException(e.getMessage(), e);

        } finally {
            ProcessingDataCommon.deleteFile(path);
        }
    }

    /**
     * Only the first multipart item is used. It starts the expired-file sweep, copies the item
     * under a fresh sourceId and returns a map whose single key, sourceId, is what preview and
     * storage take later. Any failure, including a rejected suffix or capacity, is logged and
     * rethrown as a DataException whose message starts with upload file error.
     */
    @Override
    public Map<String, String> upload(IportalUploadSetting uploadSetting, String userId, long maxCapacity, HttpServletRequest request) throws DataException {
        // Returns at once; the sweep runs on the executor and is dropped if one is already
        // running.
        deleteExpiredFiles();
        Map<String, String> map = new HashMap<>();
        String sourceId = RandomStringUtils.random(SOURCE_ID_COUNT, "abcdefghijklmnopqrstuvwxyz0123456789");
        String path = UPLOAD_PATH + File.separator + userId + File.separator + sourceId + File.separator;
        List<FileItem> list = null;
        try {
            request.setCharacterEncoding("UTF-8");
            //上传文件
            DiskFileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            list = upload.parseRequest(request);
            // Runs before any directory is created, so a request with no file or no user leaves
            // nothing on disk.
            verifyFileAndUser(list, userId);
            File filePath = new File(path);
            ensureDirectory(filePath);
            // 只取文件名部分，防止客户端传入的路径跳出上传目录
            String fileName = FilenameUtils.getName(list.get(0).getName());
            // Text after the last dot, or empty when the name has none; for data.tar.gz the suffix
            // is gz.
            String fileSuffix = StringUtils.substringAfterLast(fileName, ".");
            verifySettings(list, uploadSetting, new File(path, fileName), new File(UPLOAD_PATH, userId), maxCapacity, fileSuffix);
            map.put("sourceId", sourceId);
        } catch (Exception e) {
            logger.error("upload file error,path is {}", path, e);
            throw new DataException("upload file error" + e.getMessage(), e);
        } finally {
            // Frees the parsed items' temporary storage on success and failure alike; the copy
            // written under path is kept.
            if (list != null) {
                for (FileItem item : list) {
                    if (item != null) {
                        item.delete();
                    }
                }
            }
        }
        return map;
    }

    /**
     * Rejects a request with no items, a null first item, or a null or empty userId. Every failure
     * here, including these two, is logged and rethrown as a bad-request HttpException whose
     * message starts with Failed to upload file.
     */
    public void verifyFileAndUser(List<FileItem> list, String userId) {
        try {
            if (CollectionUtils.isEmpty(list) || list.get(0) == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "There is no file in upload request." );
            }
            if (StringUtils.isEmpty(userId)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Current user does not exist." );
            }
        } catch (Exception e) {
            logger.error("upload file error", e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Failed to upload file. " + e.getMessage(), e);
        }
    }

    private void ensureDirectory(File filePath) {
        if (!filePath.exists()) {
            ensureDirectory(filePath.getParentFile());
            filePath.mkdirs();
        }
    }

    /**
     * An empty black or white list means no restriction. The blacklist is checked first and ignores
     * case. The whitelist uses List.contains, so its suffixes must match exactly, including case.
     */
    public void verifySettings(List<FileItem> list, IportalUploadSetting uploadSetting, File file, File user, long maxCapacity, String fileSuffix) throws DataException, IOException {
        // Example: with blacklist [EXE] a file ending .exe is rejected; with whitelist [csv] a
        // file ending .CSV is rejected, while .csv passes.
        if ((CollectionUtils.isNotEmpty(uploadSetting.fileSuffixBlackList) && uploadSetting.fileSuffixBlackList.stream().anyMatch(suffix -> StringUtils.equalsIgnoreCase(suffix, fileSuffix)))
                || (CollectionUtils.isNotEmpty(uploadSetting.fileSuffixWhiteList) && !uploadSetting.fileSuffixWhiteList.contains(fileSuffix))) {
            throw new DataException("Not allowed to upload the file.");
        }
        try (InputStream in = list.get(0).getInputStream(); FileOutputStream fout = new FileOutputStream(file)) {
            // available() is taken as the upload's size and added to the bytes already under
            // UPLOAD_PATH/userId. With maxCapacity 1,000,000 the total may reach 5,000,000, so
            // 4,900,000 already stored plus a 200,000-byte upload is rejected.
            if (in.available() + FileUtils.sizeOf(user) > maxCapacity * CAPACITY_MULTIPLE) {
                throw new DataException("There is over user restore capacity.");
            }
            IOUtils.copy(in, fout);
        } catch (IOException e) {
            throw new IOException(e);
        }
    }

    /**
     * Needs a sourceId from upload for the same user. Unlike storage it leaves the uploaded file
     * in place, so storage can still use it afterwards. Every failure, including the no-data case,
     * is logged with the path and rethrown as a DataException with message preview data error.
     */
    @Override
    public PreviewResult preview(String userId, HttpServletRequest request, String sourceId, DataPreviewParameter parameter) throws DataException {
        String path = resolveSourcePath(userId, sourceId);
        try {
            File file = ProcessingDataCommon.getFile(path);
            String fileSuffix = StringUtils.substringAfterLast(file.getName(), ".");
            // Changes parameter.size in place, so the caller's object keeps the clamped value.
            clampPreviewSize(parameter);
            List<CommonDataContentInfo> resources = Tool.resolve(file, parameter, fileSuffix, 1, PREVIEW_PAGE_SIZE, false);
            if (hasNoRecords(resources)) {
                throw new DataException("The file has no valid data!filePath is " + path);
            }
            // Field types are inferred from every parsed record before trimming, so they reflect
            // up to PREVIEW_PAGE_SIZE rows, not only the ones returned.
            fillFieldTypes(resources);
            //只返回指定行数的数据条数
            if (CollectionUtils.isNotEmpty(resources)) {
                for (CommonDataContentInfo resource : resources) {
                    if (resource.records.size() > parameter.size) {
                        // A content with size or fewer records is kept whole; with size 20 and 500
                        // parsed records, rows 0 to 19 remain.
                        resource.records = resource.records.subList(0, parameter.size);
                    }
                }
            }
            PreviewResult previewResult = new PreviewResult();
            previewResult.sourceId = sourceId;
            previewResult.datas = resources;
            return previewResult;
        } catch (Exception e) {
            logger.error("preview data error!filePath is {}", path);
            throw new DataException("preview data error!filePath is " + path, e);
        }
    }

    /**
     * Checks that sourceId, in canonical form, names something strictly inside UPLOAD_PATH/userId.
     * With user u1, abc passes; ../u2/abc lands under u2 and fails; an empty id resolves to the
     * user directory itself and fails, because the prefix must be followed by a separator. The
     * returned path is built from the raw ids, matching the layout upload writes.
     */
    private static String resolveSourcePath(String userId, String sourceId) throws DataException {
        if (sourceId == null) {
            throw new DataException("Invalid sourceId.");
        }
        File userDir = new File(UPLOAD_PATH, String.valueOf(userId));
        try {
            String base = userDir.getCanonicalPath();
            String target = new File(userDir, sourceId).getCanonicalPath();
            if (!target.startsWith(base + File.separator)) {
                throw new DataException("Invalid sourceId.");
            }
        } catch (IOException e) {
            throw new DataException("Invalid sourceId.", e);
        }
        return UPLOAD_PATH + File.separator + userId + File.separator + sourceId + File.separator;
    }

    private static void clampPreviewSize(DataPreviewParameter parameter) {
        if (parameter.size <= 0) {
            parameter.size = PREVIEW_DEFAULT_SIZE;
        }
        if (parameter.size > PREVIEW_MAX_SIZE) {
            parameter.size = PREVIEW_MAX_SIZE;
        }
    }

    /**
     * True for a null or empty list, or when every content's records are null or empty; the loop
     * stops at the first content holding a record.
     */
    private boolean hasNoRecords(List<CommonDataContentInfo> contents) {
        if (CollectionUtils.isEmpty(contents)) {
            return true;
        }

        boolean hasNoRecords = true;
        for (CommonDataContentInfo content : contents) {
            if (CollectionUtils.isNotEmpty(content.records)) {
                hasNoRecords = false;
                break;
            }
        }
        return hasNoRecords;
    }

    private void fillFieldTypes(List<CommonDataContentInfo> resources) {
        if (CollectionUtils.isEmpty(resources)) {
            return;
        }

        for (CommonDataContentInfo resource : resources) {
            resource.fieldTypes = new ArrayList<>();
            resource.fieldTypes.addAll(Tool.resolveFieldTypes(resource.records));
        }
    }

    /**
     * 删除过期的文件
     */
    public void deleteExpiredFiles() {
        // Walks two levels, from UPLOAD_PATH into each user directory, and deletes each entry
        // there, normally a sourceId directory, last modified over 86,400,000 ms ago. Any
        // exception is logged and goes no further than this task.
        executor.submit(() -> {
            try {
                // listFiles gives null when UPLOAD_PATH is missing; with assertions disabled the
                // loop then throws a NullPointerException, which the catch logs, ending the sweep.
                final File[] files = new File(UPLOAD_PATH).listFiles();
                long now = System.currentTimeMillis();
                assert files != null;
                for (File f : files) {
                    File[] f2 = f.listFiles();
                    assert f2 != null;
                    for (File c : f2) {
                        // Example: an entry modified 25 hours ago is 90,000,000 ms old, more than
                        // 86,400,000, so it is deleted.
                        if (now - c.lastModified() > MILLISECONDS_PER_DAY) {
                            ProcessingDataCommon.deleteFile(c.getPath());
                        }
                    }
                }
            } catch (Exception e) {
                logger.error( "{}，delete expired files error", Thread.currentThread().getName(), e);
            }
        });
    }
}
