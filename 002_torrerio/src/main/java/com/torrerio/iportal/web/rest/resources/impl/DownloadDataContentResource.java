/*
 * Streams a data item's bytes to the client with HTTP byte-range support, computed by
 * ContentRangeHelper from the item's size. Each instance is built for one item, and GET picks one
 * of three paths: structured data is exported to a file and streamed from there, other items
 * without a fileType are streamed from storage by storageId, and requests with a fileType go
 * through the storage helper's conversion output. The size field is refreshed from the export or
 * stored info, and the range helper is rebuilt each time. After streaming, a download record and
 * an operation log entry are written when an item id and component are present. HEAD reports only
 * the stored length and name.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.preparatorydata.component.StorageDataComponent;
import com.torrerio.iportal.preparatorydata.manager.StorageManager;
import com.torrerio.iportal.web.commontypes.DataDownloadRecord;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataSourceType;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.HttpClientInfoUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.ContentRangeHelper;
import com.torrerio.iportal.web.utils.filestorage.StructureddataStorageImpl;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Optional;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

@JaxrsResource
public class DownloadDataContentResource extends JaxrsResourceBase {

    /**
     * Charset used when URL-encoding the download file name.
     */
    public static final String UTF_8 = "utf-8";
    private HttpServletFileStreamStorageHelper storageHelper;
    private String storageId;
    private String fileName;
    private long size;
    private Integer itemId;
    /**
     * Package-private. It stays null under the four-argument constructor, which also leaves itemId
     * null and so skips the recording in the finally block.
     */
    DataItemComponent dataItemComponent;
    private String userName;
    private DataItem dataItem;
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger logger = LogUtil.getOperationLocLogger(DownloadDataContentResource.class, operationResourceManager);
    private static final String CONTENT_DISPOSITION_HEADER = "Content-disposition";
    private static final String ATTACHMENT_FILENAME_PREFIX = "attachment;filename=";

    /**
     * Copies storage id, name, size and id out of the item and keeps the item itself for the type
     * checks in get.
     */
    public DownloadDataContentResource(HttpServletFileStreamStorageHelper storageHelper, DataItem dataItem, DataItemComponent dataItemComponent, String userName) {
        this.storageHelper = storageHelper;
        this.storageId = dataItem.storageId;
        this.fileName = dataItem.fileName;
        this.size = dataItem.size;
        this.itemId = dataItem.id;
        this.dataItemComponent = dataItemComponent;
        this.userName = userName;
        this.dataItem = dataItem;
    }

    /**
     * Sets no data item, item id, component or user name.
     */
    public DownloadDataContentResource(HttpServletFileStreamStorageHelper storageHelper, String storageId, String fileName, long size) {
        this.storageHelper = storageHelper;
        this.storageId = storageId;
        this.fileName = fileName;
        this.size = size;
    }

    @GET
    public Response get(@Context HttpServletRequest request,
        @Context HttpServletResponse response) {
        try {
        	// The response status is taken from the range helper before any header or body is
        	// written. The helper is rebuilt whenever a newer size is read.
        	ContentRangeHelper contentRangeHelper = new ContentRangeHelper(request, size);
        	// The status is first set from the size given at construction; later branches may
        	// overwrite it.
        	response.setStatus(contentRangeHelper.responseCode());
        	// A non-empty fileType selects the conversion path; empty or missing means raw stored
        	// bytes.
        	String fileType = request.getParameter("fileType");
        	// This local shadows the field, so the field keeps the stored name used for the
        	// download record and the converted name.
        	String fileName = this.fileName;
        	String fullPath = "";
        	try {
        		// Structured data is first exported to a file. That file's name and length replace
        		// the stored ones. An export error ends the request with a 500.
        		if(dataItem.type == DataItem.DataItemType.STRUCTUREDDATA){
        			Optional<StorageDataComponent> storageDataComponent = StorageManager.getInstance().getSourceBytype(DataSourceType.SD);
        			if(storageDataComponent.isPresent()) {
        				fullPath = doExport(storageDataComponent.get());
        				// The name is the text after the last separator; for example
        				// "/tmp/exp/out.csv" gives "out.csv" where the separator is "/".
        				fileName = fullPath.substring(fullPath.lastIndexOf(File.separator) + 1);
        				this.size = new File(fullPath).length();
        				contentRangeHelper = new ContentRangeHelper(request, size);
        				response.setStatus(contentRangeHelper.responseCode());
        				// Content-Length is the range length, clamped so a negative value is sent
        				// as 0.
        				response.setHeader("Content-Length", String.valueOf(Math.max(0, contentRangeHelper.requireLength())));
        			}
        		}
        	}catch (Exception e) {
        		throw new HttpException(500, e.getMessage(), e);
        	}
        	// 下载其他数据时
        	if(StringUtils.isEmpty(fileType)&&!DataItem.DataItemType.IMAGESERVICE.equals(dataItem.type)){
        		StoredItemInfo storedItemInfo = storageHelper.getStoredItemInfo(this.storageId);
        		// If stored info is missing or marked absent, the earlier size and helper stay in
        		// force, and the headers below still use them.
        		if (null != storedItemInfo && storedItemInfo.status != StoredItemInfo.Status.DOEST_NOT_EXIST) {
        		    this.size = storedItemInfo.size;
        		    contentRangeHelper = new ContentRangeHelper(request, size);
        		    response.setStatus(contentRangeHelper.responseCode());
        		    response.setHeader("Content-Length", String.valueOf(Math.max(0, contentRangeHelper.requireLength())));
        		}
        		// The header reports the helper's output bounds over the total; for example size
        		// 1000 with start 0 and end 999 gives "bytes 0-999/1000".
        		response.setHeader("Content-Range","bytes " + contentRangeHelper.outputStart() + "-"+ contentRangeHelper.outputEnd() + "/" + size);
        		response.setHeader("Content-Type", "application/octet-stream");
        	}else{
        		// Conversion or image-service path: the name gets a new extension, and no
        		// Content-Range or Content-Type is set here.
        		fileName = getDownloadFileName(fileType,this.fileName);
        	}
            // The name is URL-encoded so non-ASCII text fits in the header; URLEncoder turns
            // spaces into '+'.
            response.setHeader(CONTENT_DISPOSITION_HEADER, ATTACHMENT_FILENAME_PREFIX + URLEncoder.encode(fileName, UTF_8));
            ServletOutputStream outputStream = response.getOutputStream();
            try {
                // Flushing commits the status and headers already set, before any body bytes are
                // written.
                outputStream.flush();
				if(StringUtils.isEmpty(fileType)){
					if(dataItem.type == DataItem.DataItemType.STRUCTUREDDATA){
						StructureddataStorageImpl stored = new StructureddataStorageImpl();
						// The exported file is read from fullPath using the same range start and
						// length as the headers.
						stored.output(fullPath, outputStream, contentRangeHelper.requireStart(), contentRangeHelper.requireLength(), null);
					}else{
						storageHelper.output(this.storageId, outputStream, contentRangeHelper.requireStart(), contentRangeHelper.requireLength());
					}
				}else{
					// The whole item and the requested type go to the helper, which produces the
					// converted content within the range.
					storageHelper.output(dataItem, outputStream, contentRangeHelper.requireStart(), contentRangeHelper.requireLength(), fileType);
                }
                outputStream.flush();
                return Response.ok().build();
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from output becomes a 400; IOExceptions fall through
                // to the outer 500.
                throw new HttpException(400, e.getMessage());
            } finally {
                // Runs whether streaming succeeded or failed. Closing the stream and deleting the
                // exported file happen only when the component and item id are set.
                if (dataItemComponent != null && itemId != null) {
                    DataDownloadRecord record = new DataDownloadRecord(itemId, this.fileName, System.currentTimeMillis(), HttpClientInfoUtil.getRemoteAddress(request), userName);

                    dataItemComponent.addDownloadRecord(record);
                    logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DOWNLOADDATACONTENTRESOURCE_GET_DOWNLOAD_DATA, itemId.toString())+getOpeLogPostfix(request));
                    IOUtils.closeQuietly(outputStream);
                    // The temporary export is removed; an IOException from forceDelete reaches the
                    // outer catch as a 500.
                    if(StringUtils.isNotBlank(fullPath))
                    	FileUtils.forceDelete(new File(fullPath));
                }
            }
        } catch (IOException e) {
            throw new HttpException(500, e.getMessage(), e);
        }
    }
    
    /**
     * Protected so subclasses can replace the export step; the item id is passed as a string.
     */
    protected String doExport(StorageDataComponent storageDataComponent) {
    	return storageDataComponent.doExport(String.valueOf(itemId));
    }
    
    protected OperationLogBasicInfo getOpeLogPostfix(HttpServletRequest request) {
    	return UrlTool.getOpeLogPostfix(request);
    }

	/**
	 * Keeps the text before the first dot and appends ".csv" for a case-insensitive "CSV" type,
	 * else ".zip"; "roads.shp.xml" gives "roads.csv" or "roads.zip".
	 */
	private String getDownloadFileName(String fileType,String name){
		String filePre = "";
		String fileSuffix = "";
		if("CSV".equalsIgnoreCase(fileType)){
			filePre = name.substring(0,name.indexOf('.'));
			fileSuffix = filePre + ".csv";
		}else{
			filePre = name.substring(0,name.indexOf('.'));
			fileSuffix = filePre + ".zip";
		}
		return fileSuffix;
	}

    @HEAD
    public Response getLength() throws IOException {
        // HEAD consults stored info only and never runs the structured-data export.
        StoredItemInfo storedItemInfo = storageHelper.getStoredItemInfo(storageId);
        if (storedItemInfo == null || storedItemInfo.status == StoredItemInfo.Status.DOEST_NOT_EXIST) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, storageId + " does not exist");
        }
        long size = storedItemInfo.size;
        // Reports the full range from 0 to size-1; for example a size of 500 gives "bytes
        // 0-499/500" with Content-Length 500.
        return Response.ok().header("Content-Type", "application/octet-stream").header("Content-Range", "bytes 0-" + (size - 1) + "/" + size)
            .header("Content-Length", size).header("Content-disposition", ATTACHMENT_FILENAME_PREFIX + URLEncoder.encode(fileName, UTF_8)).build();
    }
}
