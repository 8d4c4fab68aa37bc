/*
 * Exposes three REST operations for exporting portal resources as a package. The POST validates
 * the requested resources, analyses their dependencies and hands the results to
 * ResourceExportTaskManager to run the export. One GET reports the caller's export status and the
 * other streams the finished package as a zip download. All three operations are keyed on the
 * current user's name through the ResourceExportTaskManager singleton, which keeps each user's
 * task state between calls. The download can only find a package once the task manager holds one
 * for that user.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceExportDetails;
import com.torrerio.iportal.web.commontypes.ResourceExportParameter;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.components.impl.SpritesStorageComponentWrapper;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ParseResourceContentUtil;
import com.torrerio.iportal.web.utils.ResourceDependencyAnalyzer;
import com.torrerio.iportal.web.utils.ResourceExportTaskManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.restlet.data.Status;

@JaxrsResource
public class ExportResourceItemResource extends IportalJaxrsResourceBase {

    /**
     * Joined with the prefix below to form "attachment;filename=exported-resources.zip", so a
     * browser saves the response as a file instead of showing it inline.
     */
    private static final String CONTENT_DISPOSITION_HEADER = "Content-disposition";
    private static final String ATTACHMENT_FILENAME_PREFIX = "attachment;filename=";

    /**
     * Checks run in a fixed order: null parameter, empty set and unsupported type (each 400), then
     * an export already running for this user (409), then existence (404) and ownership or admin
     * role (401) per resource. Type checks need no lookups, so a malformed request fails before
     * any storage access. The method returns true only when at least one resource produced an
     * export relation.
     */
    @POST
    @Logined
    @ReturnMethodResult
    public boolean export(
            @BeanValueProvider.Bean("iportalResourceComponent") IportalResourceComponent iportalResourceComponent,
            @BeanValueProvider.Bean("viewerMapComponent") ViewerMapComponent viewerMapComponent,
            @BeanValueProvider.Bean("webMapComponent") WebMapComponent webMapComponent,
            @BeanValueProvider.Bean("mapDashboardComponent") MapDashboardComponent mapDashboardComponent,
            @BeanValueProvider.Bean("serviceInfoComponent") ServiceInfoComponent serviceInfoComponent,
            @BeanValueProvider.Bean("credentialComponent") CredentialComponent credentialComponent,
            @BeanValueProvider.Bean("dataItemComponent") DataItemComponent dataItemComponent,
            @BeanValueProvider.Bean("sceneInfoComponent") SceneInfoComponent sceneInfoComponent,
            @BeanValueProvider.Bean("spritesStorageComponentWrapper") SpritesStorageComponentWrapper spritesStorageComponentWrapper,
            ResourceExportParameter resourceExportParameter) {
        if (resourceExportParameter == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource
                    .getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "resourceExportParameter"));
        }
        Set<ResourceEntityBase> resources = resourceExportParameter.resources;
        if (CollectionUtils.isEmpty(resources)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH,
                            "resourceExportParameter.resources"));
        }
        // A single unsupported type rejects the whole request; nothing is partially exported.
        for (ResourceEntityBase re : resources) {
            if (!ResourceDependencyAnalyzer.SUPPORTED_RESOURCE_TYPES.contains(re.resourceType)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(IPortalResource.UNSUPPORTED_EXPORT_RESOURCE_TYPE, re.resourceType));
            }
        }
        User user = getCurrentUser();
        String currentUser = user.name;
        // Allows one export per user at a time; a second POST while the first task is RUNNING gets
        // 409 rather than starting a parallel task for the same user.
        if (ResourceExportDetails.ExportStatus.RUNNING
                .equals(ResourceExportTaskManager.getInstance().getResourceExportDetails(currentUser).exportStatus)) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT,
                    resource.getMessage(IPortalResource.RESOURCE_EXPORT_IN_PROGRESS));
        }
        // Every resource is checked before any analysis starts, so the task is never begun with
        // only part of the requested set; the first failing resource aborts the request.
        for (ResourceEntityBase re : resources) {
            ResourceEntity.ResourceType resourceType = re.resourceType;
            Integer resourceId = re.resourceId;
            if (!iportalResourceComponent.isResourcesExist(resourceType, resourceId)) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                        resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
            }
            if (!iportalResourceComponent.isResourceOwnerOrHasAdminRole(resourceType, resourceId, user)) {
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                        resource.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
            }
        }
        ParseResourceContentUtil parseResourceContentUtil = new ParseResourceContentUtil();
        // Built once per request with the components and the current user name, then reused for
        // each requested resource in the loop below.
        ResourceDependencyAnalyzer analyzer = new ResourceDependencyAnalyzer(viewerMapComponent,
                webMapComponent, mapDashboardComponent, serviceInfoComponent, credentialComponent,
                dataItemComponent, sceneInfoComponent, spritesStorageComponentWrapper, parseResourceContentUtil,
                currentUser);
        List resourceExportRelations = new ArrayList<>();
        for (ResourceEntityBase re : resources) {
            // 存在分析出不导出的情况，分析结果为null
            Optional.ofNullable(analyzer.analyze(re.resourceType, re.resourceId)).ifPresent(resourceExportRelations::add);
        }
        // The task is started even when every analysis returned null. For example, two requested
        // resources that both analyse to null pass an empty list to the task manager, and the
        // method returns false.
        ResourceExportTaskManager.getInstance()
                .runResourceExportTask(resourceExportRelations, currentUser, resourceExportParameter.password);
        return !resourceExportRelations.isEmpty();
    }

    /**
     * Returns the caller's status record, the same record export reads to detect a RUNNING task.
     */
    @GET
    @Logined
    @Path("/details")
    public ResourceExportDetails getExportDetails() {
        return ResourceExportTaskManager.getInstance()
                .getResourceExportDetails(this.getCurrentUserName());
    }

    @Logined
    @GET
    @Path("/result")
    public Response downloadExportPackage(@Context HttpServletResponse response) {
        File exportPackageFile = ResourceExportTaskManager.getInstance()
                .getLatestExportPackageFile(this.getCurrentUserName())
                .orElseThrow(() -> new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                        resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST)));
        // Clears any headers or buffered output set earlier, so only this file's headers and bytes
        // are sent. The headers must be set before the output stream is opened and written.
        response.reset();
        // Taken from the file size so the client knows where the download ends.
        response.setHeader(HttpHeaders.CONTENT_LENGTH, String.valueOf(exportPackageFile.length()));
        response.setHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM);
        response.setHeader(CONTENT_DISPOSITION_HEADER, ATTACHMENT_FILENAME_PREFIX + "exported-resources.zip");
        try (FileInputStream fis = new FileInputStream(exportPackageFile);
             ServletOutputStream servletBinaryOutputStream = response.getOutputStream()) {
            servletBinaryOutputStream.flush();
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // Copies the file in 1024-byte chunks until read reports end of file with -1. A
            // 2,500-byte file, for example, is read as 1024, 1024 and 452 bytes, then -1.
            while ((bytesRead = fis.read(buffer)) > 0) {
                servletBinaryOutputStream.write(buffer, 0, bytesRead);
            }
            servletBinaryOutputStream.flush();
        } catch (IOException e) {
            // A read or write failure during the copy is reported as 400 carrying the exception's
            // message.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
        }
        return Response.ok().build();
    }
}
