/*
 * Serves a GPA model's XML as a file download and records the download, and reads or updates
 * stored XML through the content DAO. A download first writes the content to the response; only if
 * that succeeds is the download count incremented, and only if that update reports success is a
 * download record built and passed to recordDownload, which indexes it and raises the model's
 * heat.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.GPAModelDownloadRecord;
import com.torrerio.iportal.web.commontypes.ResourceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.GPAModelContentComponent;
import com.torrerio.iportal.web.dao.GPAModelContentDao;
import com.torrerio.iportal.web.dao.GPAModelDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("gpaModelContentComponent")
public class GPAModelContentComponentImpl implements GPAModelContentComponent {

    @Autowired
    GPAModelContentDao gpaModelContentDao;
    @Autowired
    GPAModelDao gpaModelDao;
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(GPAModelComponentImpl.class);

    private static final String contentDispositionHeader = "Content-disposition";
    private static final String attachmentFilenamePrefix = "attachment;filename=";
    /**
     * Used both to turn the XML into bytes and to percent-encode the file name.
     */
    public static final String UTF_8 = "utf-8";

    @Override
    public void downloadGPAModelById(HttpServletRequest request, HttpServletResponse response, String modelName, String xmlContent, Integer id, String currentName) {
        // A null xmlContent or modelName throws a NullPointerException, which the IOException
        // handler below does not catch.
        try (InputStream inputStream = new ByteArrayInputStream(xmlContent.getBytes(UTF_8));
             InputStream bufferedInputStream = new BufferedInputStream(inputStream);
             OutputStream outputStream = new BufferedOutputStream(response.getOutputStream())) {
            byte[] content = IOUtils.toByteArray(bufferedInputStream);
            String agent = request.getHeader("User-Agent");
            // The suffix check is case-sensitive: "model" becomes "model.xml", while "a.XML"
            // becomes "a.XML.xml".
            modelName = modelName.endsWith(".xml") ? modelName : (modelName + ".xml");
            // Firefox gets the filename* form with an explicit UTF-8 charset; other agents get the
            // plain form. URLEncoder turns spaces into "+", so "my model.xml" is sent as
            // "my+model.xml".
            if (StringUtils.containsIgnoreCase(agent, "firefox")) {
                response.setHeader(contentDispositionHeader, "attachment;filename*=UTF-8''" + URLEncoder.encode(modelName, "utf-8"));
            } else {
                response.setHeader(contentDispositionHeader, attachmentFilenamePrefix + URLEncoder.encode(modelName, UTF_8));
            }
            // The length is the UTF-8 byte count, not the character count of the XML string.
            response.addHeader("Content-Length", content.length + "");
            response.setContentType("application/octet-stream");
            outputStream.write(content);
            outputStream.flush();
        } catch (IOException e) {
            // A failed write logs a warning and returns, so the download count and record are
            // skipped.
            logger.warn(resourceManager.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_DOWNLOAD_FAILED));
            return;
        }
        // The stored file name is the one with the .xml suffix added above.
        if (gpaModelDao.updateGPAModelDownloadCount(id)) {
            GPAModelDownloadRecord downloadRecord = new GPAModelDownloadRecord();
            downloadRecord.fileName = modelName;
            downloadRecord.gpaModelId = id;
            downloadRecord.time = System.currentTimeMillis();
            downloadRecord.remoteAddress = request.getRemoteAddr();
            downloadRecord.userName = currentName;
            // 同步到ES
            recordDownload(downloadRecord);
        }
    }

    private boolean recordDownload(GPAModelDownloadRecord downloadRecord) {
        ResourceESMessenger resourceESMessenger = ResourceESMessenger.getInstance();
        boolean isSuccess = false;
        // Indexing is skipped when isSuperMapOL() is true, which also skips the heat update; the
        // heat rises by 1 only after the batch index call succeeds.
        if (!SupermapOnlineUtil.isSuperMapOL()) {
            ResourceAccessRecord resourceAccessRecord = new ResourceAccessRecord(downloadRecord);
            isSuccess = resourceESMessenger.batchIndexAccessRecords(Collections.singletonList(resourceAccessRecord)).isSucceed();
        }
        if (isSuccess) {
            resourceESMessenger.updateResourceHeat(ResourceEntity.ResourceType.GPA_MODEL, downloadRecord.gpaModelId, 1);
        }
        return isSuccess;
    }

    /**
     * Both content methods delegate straight to the DAO with no checks on the id or XML.
     */
    @Override
    public String getXMLContent(Integer id) {
        return gpaModelContentDao.getXMLContent(id);
    }

    @Override
    public boolean updateGPAModelXMLContent(Integer id, String xmlContent) {
        return gpaModelContentDao.updateGPAModelXMLContent(id, xmlContent);
    }

}
