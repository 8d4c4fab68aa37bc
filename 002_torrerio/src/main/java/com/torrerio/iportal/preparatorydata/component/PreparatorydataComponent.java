/*
 * Upload, preview and import contract for user data files. upload saves a file and returns a map
 * holding its sourceId; preview and storage take that sourceId with the same userId to find the
 * file. In the implementation preview leaves the file in place, while storage deletes it when
 * done, so storage ends the sequence.
 */
package com.torrerio.iportal.preparatorydata.component;

import com.torrerio.iportal.preparatorydata.commontypes.DataImportParameter;
import com.torrerio.iportal.preparatorydata.commontypes.DataPreviewParameter;
import com.torrerio.iportal.preparatorydata.commontypes.PreviewResult;
import com.torrerio.server.config.IportalUploadSetting;
import com.torrerio.services.components.DataException;
import com.torrerio.services.rest.MethodResult;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface PreparatorydataComponent {

    MethodResult storage(String userId, HttpServletRequest httpServletRequest, String sourceId, DataImportParameter importParameter) throws DataException;

    Map<String, String> upload(IportalUploadSetting uploadSetting, String userId, long maxCapacity, HttpServletRequest request) throws DataException;

    PreviewResult preview(String userId, HttpServletRequest request, String sourceId, DataPreviewParameter previewParameter) throws DataException;
}
