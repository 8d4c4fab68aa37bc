/*
 * Wraps the file-stream storage helper with upload operations: a single-request upload, chunk
 * upload by sequence number, pausing a chunk, and combining chunks with an md5 and size check.
 * Helper exceptions are translated in two styles. upload and uploadChunk throw HttpException with
 * a status and a localized message. pause and completeUploadChunk catch everything and return a
 * MethodResult whose error carries the code and message.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.components.StoredItemVerification;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkExistException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkUnsupportedStopException;
import com.torrerio.iportal.web.utils.filestorage.exception.CombineChunksException;
import com.torrerio.iportal.web.utils.filestorage.exception.FileUploadException;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemVerifycationException;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

@Deprecated
public class UploadDataContentResource {

    /**
     * Used both for message lookup and as the message bundle of the localized logger below.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    private static final LocLogger logger = LogUtil.getLocLogger(UploadDataContentResource.class, resourceManager);

    private HttpServletFileStreamStorageHelper storageHelper;

    public UploadDataContentResource(HttpServletFileStreamStorageHelper storageHelper) {
        this.storageHelper = storageHelper;
    }

    /**
     * Returns the helper's result for the whole body, passing the declared length as a long so
     * sizes past the int range are kept. Failures are logged, then mapped: FileUploadException to
     * 400, IOException to 500, IllegalArgumentException to 400, IllegalStateException to 500, and
     * anything else to 500 with the unknown-error message.
     */
    public long upload(@Context HttpServletRequest request, DataItem dataItem) {
        try {
            return storageHelper.add(dataItem, request, request.getContentLengthLong());
        } catch (HttpException e) {
            throw e;
        } catch (FileUploadException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STREAM_OR_NETWORK_ERROR), e);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STORAGE_IO_EXCEPTION), e);
        } catch (IllegalArgumentException e) {
            logger.warn(e.getMessage(), e);
            // Unlike the other branches, this uses a raw 400 and the exception's own text rather
            // than a localized message.
            throw new HttpException(400, e.getMessage(), e);
        } catch (IllegalStateException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STORAGE_SERVER_ERROR), e);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage(IPortalResource.UNKNOWN_EXCEPTION), e);
        }
    }

    /**
     * Stores one chunk of storageId's upload and returns the new chunk id in PostResult.childID.
     * Only IOException and the catch-all are logged; the other failures are translated without
     * logging.
     */
    public PostResult uploadChunk(@Context HttpServletRequest request, String storageId) {
        Map allParams = UrlTool.buildUrlParameter(request);
        // chunk sequence
        int sequence = UrlTool.parseParamValue("sequence", allParams, int.class, 0);
        // Both values come from the request's URL parameters, with 0 and false passed as the
        // fallbacks.
        boolean isSupportedStop = UrlTool.parseParamValue("isSupportedStop", allParams, boolean.class, false);
        // Initialised so the compiler sees it assigned; every path that skips the assignment
        // throws.
        String chunkID = "";
        try {
            chunkID = storageHelper.addChunk(storageId, request, sequence, isSupportedStop);
        } catch (ChunkExistException e) {
            // The message includes the sequence carried by the exception, so the client learns
            // which chunk was already stored.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_CHUNK_HAS_EXIST, e.getSequence()), e);
        } catch (FileUploadException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STREAM_OR_NETWORK_ERROR), e);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STORAGE_IO_EXCEPTION), e);
        } catch (IllegalStateException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STORAGE_SERVER_ERROR), e);
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage(IPortalResource.UNKNOWN_EXCEPTION), e);
        }
        PostResult postResult = new PostResult();
        postResult.childID = chunkID;
        return postResult;
    }

    /**
     * Asks the helper to pause the chunk with the given sequence. Failures are never thrown; the
     * result carries succeed=false and a 400 error. For a missing chunk or one that cannot be
     * stopped, the message names the sequence. Unexpected exceptions are also reported as 400.
     */
    public MethodResult pause(@Context HttpServletRequest request, String storageId) {
        Map allParams = UrlTool.buildUrlParameter(request);
        // chunk sequence
        int sequence = UrlTool.parseParamValue("sequence", allParams, int.class, 0);
        MethodResult result = new MethodResult();
        try {
            storageHelper.pause(storageId, sequence);
            result.setSucceed(true);
        } catch (ChunkNotFoundException e) {
            result.setSucceed(false);
            result.setError(new HttpError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                    resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_CHUNK_NOT_EXIST, e.getSequence())));
        } catch (ChunkUnsupportedStopException e) {
            result.setSucceed(false);
            result.setError(new HttpError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                    resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_CHUNK_UNSUPPORTED_STOP,
                            e.getSequence())));
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            result.setSucceed(false);
            result.setError(new HttpError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                    resourceManager.getMessage(IPortalResource.UNKNOWN_EXCEPTION)));
        }
        return result;
    }

    /**
     * Accepts only items whose status is DOEST_NOT_COMPLETE and throws 400 otherwise. After that
     * check, every failure is returned in the result rather than thrown.
     */
    public MethodResult completeUploadChunk(HttpServletRequest request, DataItem item) {
        if (item.status != StoredItemInfo.Status.DOEST_NOT_COMPLETE) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_COMPLETE_DATASTATUS_ILLEGAL));
        }
        // The expected md5 and size are parsed before combining, so combineAndVerify receives both
        // together.
        StoredItemVerification verification = buildVerification(request);

        MethodResult result = new MethodResult();
        try {
            // The helper is looked up from the request's servlet context rather than taken from
            // the storageHelper field.
            ServletContextUtil.getHttpServletFileStreamStorageHelper(request).combineAndVerify(item.storageId,
                    verification);
        } catch (CombineChunksException e) {
            result.setSucceed(false);
            // The combine failure's own message is returned without localization.
            result.setError(new HttpError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), e.getMessage()));
            return result;
        } catch (StoredItemVerifycationException e) {
            result.setSucceed(false);
            result.setError(new HttpError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                    resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_COMPLETE_VERIFY_FAILED,
                            e.getVerifyErrorParam())));
            return result;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            result.setSucceed(false);
            result.setError(new HttpError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                    resourceManager.getMessage(IPortalResource.UNKNOWN_EXCEPTION)));
            return result;
        }
        result.setSucceed(true);
        return result;
    }

    /**
     * Reads the expected md5 and size from the URL parameters, falling back to an empty md5 and
     * size 0 when they are absent.
     */
    private static StoredItemVerification buildVerification(HttpServletRequest request) {
        Map allParams = UrlTool.buildUrlParameter(request);
        // size 可能超过 2^32 大小，使用long表示
        long size = UrlTool.parseParamValue("size", allParams, long.class, 0L);
        return new StoredItemVerification(UrlTool.parseParamValue("md5", allParams, String.class, ""), size);
    }

}
