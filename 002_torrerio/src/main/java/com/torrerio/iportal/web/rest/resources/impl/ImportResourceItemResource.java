/*
 * Lets a logged-in user preview and import a resource export package (epkg) that was uploaded as
 * one of their own data items. Both the preview and the import endpoints first call verifyEpkg. It
 * checks ownership and type, copies the package into a per-user temp work directory, and checks
 * that the zip is valid and the password is correct. Preview extracts only the resources folder
 * and returns each resource's dependency tree. Import extracts everything, checks resource types
 * and quotas, then hands off to ResourceImportTaskManager. The details endpoint reads back the
 * per-user import status from that same manager.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import cn.hutool.crypto.digest.DigestUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceImportDetails;
import com.torrerio.iportal.web.commontypes.ResourceImportParameter;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.components.DataItemComponent;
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
import com.torrerio.iportal.web.utils.ResourceDependencyAnalyzer;
import com.torrerio.iportal.web.utils.ResourceExportUtil;
import com.torrerio.iportal.web.utils.ResourceImportTaskManager;
import com.torrerio.iportal.web.utils.ResourceImportUtil;
import com.torrerio.iportal.web.utils.ZipFileUtil;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.services.rest.HttpException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

@JaxrsResource
public class ImportResourceItemResource extends IportalJaxrsResourceBase {

    /**
     * Shared root for every user's work directories; verifyEpkg nests the user name and then the
     * data item's MD5 beneath it, so repeated calls for the same item reuse one directory.
     */
    static final File importTempDirectory = new File(FileUtils.getTempDirectory(), "iportal-resource-import");

    private static final Map<Integer, String> errorMessages = new HashMap<>();
    /**
     * The code is zero-padded to three digits, so code 4 renders as "[E-004]Parsing the 'resource
     * export package' file is abnormal...".
     */
    private static final String errorCodeFormat = "[E-%03d]%s";

    /**
     * Turns a numeric code from the static table (1 to 5) into the client-facing message.
     */
    static final Function<Integer, String> errorMessageFormatter;

    static {
        errorMessages.put(1, "This is not a 'resource export package' type file.");
        errorMessages.put(2, "This is an invalid 'resource export package' file.");
        errorMessages.put(3, "The password of 'resource export package' file is incorrect");
        errorMessages.put(4, "Parsing the 'resource export package' file is abnormal. The password may be incorrect or the file maybe damaged.");
        errorMessages.put(5, "Parsing the 'resource export package' file is abnormal.");

        errorMessageFormatter = integer -> String.format(errorCodeFormat, integer,
                errorMessages.get(integer));
    }

    /**
     * Returns a JSON array string holding one dependency tree per exported resource, so the client
     * can see what an import would bring in before starting it.
     */
    @Logined
    @GET
    @Path("/preview")
    public Object previewEpkg(@BeanValueProvider.Bean("dataItemComponent") DataItemComponent dataItemComponent,
                              @QueryParam("dataId") Integer dataId,
                              @QueryParam("password") String password) {
        final File epkgFile = verifyEpkg(dataItemComponent, dataId, password);
        File workDir = epkgFile.getParentFile();
        File exportedResourceDir = new File(workDir, "exported-resources");
        File resourceDir = new File(exportedResourceDir, "resources");

        // Only entries under exported-resources/resources/ are extracted here. A failure is
        // reported as code 4 because a wrong password and a damaged file cannot be told apart at
        // this point.
        if (!ZipFileUtil.decompressFile(epkgFile, "exported-resources/resources/", workDir.getAbsolutePath(), password)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, errorMessageFormatter.apply(4));
        }

        // listFiles gives null when the resources folder is absent; the Optional below then leaves
        // the result as an empty array "[]".
        File[] resources = resourceDir.listFiles();

        String importablePattern = "importable";

        JSONArray result = new JSONArray();
        Optional.ofNullable(resources)
                .ifPresent(resourceDirs -> Arrays.stream(resourceDirs)
                        .forEach(result2
                                -> {
                            File dependencyTreeFile = new File(result2, "dependency-tree.json");
                            // Resource directories whose dependency-tree.json is missing or
                            // zero-length are skipped without error.
                            if (dependencyTreeFile.exists() && dependencyTreeFile.length() > 0L) {
                                try {
                                    String dependencies = FileUtils.readFileToString(dependencyTreeFile, StandardCharsets.UTF_8);
                                    // This is a plain text replacement over the whole JSON string,
                                    // so every occurrence of "exportable" in keys and values alike
                                    // is rewritten before parsing.
                                    dependencies = StringUtils.replace(dependencies, "exportable", importablePattern);
                                    result.add(JSON.parseObject(dependencies));
                                } catch (Exception e) {
                                    logger.warn(e.getMessage());
                                    logger.debug(e.getMessage(), e);
                                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, errorMessageFormatter.apply(5));
                                }
                            }
                        }));
        return JSON.toJSONString(result);
    }


    /**
     * The order of checks matters: no concurrent import for the user, a non-null body, a verified
     * package, full extraction, supported types, then quotas. Only after all of these does the
     * import task start.
     */
    @POST
    @Logined
    @ReturnMethodResult
    public Void importResourceItem(@BeanValueProvider.Bean("viewerMapComponent") ViewerMapComponent viewerMapComponent,
                                   @BeanValueProvider.Bean("webMapComponent") WebMapComponent webMapComponent,
                                   @BeanValueProvider.Bean("serviceInfoComponent") ServiceInfoComponent serviceInfoComponent,
                                   @BeanValueProvider.Bean("credentialComponent") CredentialComponent credentialComponent,
                                   @BeanValueProvider.Bean("dataItemComponent") DataItemComponent dataItemComponent,
                                   @BeanValueProvider.Bean("sceneInfoComponent") SceneInfoComponent sceneInfoComponent,
                                   @BeanValueProvider.Bean("mapDashboardComponent") MapDashboardComponent mapDashboardComponent,
                                   @BeanValueProvider.Bean("spritesStorageComponentWrapper")SpritesStorageComponentWrapper spritesStorageComponentWrapper,
                                   ResourceImportParameter resourceImportParameter) {
        final ResourceImportDetails resourceImportDetails = ResourceImportTaskManager.getInstance().getResourceImportDetails(getCurrentUserName());
        // Rejects with 409 while this user's previous import is still marked RUNNING, because both
        // imports would extract into the same temp tree.
        if (ResourceImportDetails.ImportStatus.RUNNING.equals(resourceImportDetails.importStatus)) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT, resource.getMessage(IPortalResource.RESOURCE_IMPORT_IN_PROGRESS));
        }


        final ResourceImportParameter parameter = Optional.ofNullable(resourceImportParameter)
                .orElseThrow(() -> new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "resourceImportParameter")));

        final Integer dataId = parameter.dataId;
        final String password = parameter.password;
        final File epkgFile = verifyEpkg(dataItemComponent, dataId, password);

        // Unlike preview, this extracts every entry, next to the epkg file, so exported-resources
        // ends up inside the same work directory.
        if (!ZipFileUtil.decompress(epkgFile, epkgFile.getParent(), password)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, errorMessageFormatter.apply(4));
        }

        File workDir = epkgFile.getParentFile();
        File exportedResourceDir = new File(workDir, "exported-resources");

        // Verify whether it is a resource or service type supported by import and whether it can be imported
        List<ResourceEntity.ResourceType> importResourcesTypes = ResourceImportUtil.getImportResourcesTypes(exportedResourceDir);
        // A package with no recognisable resource types is treated like a failed extraction (code
        // 4).
        if (CollectionUtils.isEmpty(importResourcesTypes)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, errorMessageFormatter.apply(4));
        }
        // One unsupported type rejects the whole package before any resource is created.
        for (ResourceEntity.ResourceType importResourcesType : importResourcesTypes) {
            if (!ResourceDependencyAnalyzer.SUPPORTED_RESOURCE_TYPES.contains(importResourcesType)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(IPortalResource.UNSUPPORTED_IMPORT_RESOURCE_TYPE, importResourcesType));
            }
        }
        // Check the user's remaining quota
        Map<ResourceEntity.ResourceType, Long> importAllResourcesTypesAndNumber = ResourceImportUtil.getImportAllResourcesTypesAndNumber(exportedResourceDir);

        // Only these three types count against quotas. QuotaType.valueOf needs a QuotaType
        // constant named exactly like each of them, otherwise it throws. For example, a package
        // with 3 maps is checked as adding 3 MAP quota units.
        List<ResourceEntity.ResourceType> resourceTypes = Arrays.asList(ResourceEntity.ResourceType.MAP, ResourceEntity.ResourceType.MAP_DASHBOARD, ResourceEntity.ResourceType.SCENE);
        for (Map.Entry<ResourceEntity.ResourceType, Long> resourceTypeLongEntry : importAllResourcesTypesAndNumber.entrySet()) {
            ResourceEntity.ResourceType key = resourceTypeLongEntry.getKey();
            if (resourceTypes.contains(key) &&
                    !checkUserQuotaBeforeAddResource(getCurrentUserName(), QuotaType.valueOf(key.toString()), resourceTypeLongEntry.getValue().intValue())) {
                throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, resource.getMessage(IPortalResource.IPORTAL_RESOURCE_QUOTA_USED_UP));
            }
        }
        // Run resource import
        ResourceImportTaskManager.getInstance().runResourceImportTask(viewerMapComponent, webMapComponent, serviceInfoComponent,
                credentialComponent, dataItemComponent, sceneInfoComponent,mapDashboardComponent,spritesStorageComponentWrapper, exportedResourceDir, dataId, getCurrentUserName());
        return null;
    }

    /**
     * Returns the same per-user details object that importResourceItem checks for RUNNING.
     */
    @GET
    @Logined
    @Path("/details")
    public ResourceImportDetails getImportDetails() {
        return ResourceImportTaskManager.getInstance().getResourceImportDetails(getCurrentUserName());
    }

    /**
     * Validates a data item as an epkg the caller may use. A null dataId gives 400, an unknown id
     * gives 404, another owner gives 401, and a non-EPKG type gives code 1. It returns the local
     * copy of the package file.
     */
    protected File verifyEpkg(DataItemComponent dataItemComponent, Integer dataId, String password) {
        final DataItem dataItem = Optional.ofNullable(dataItemComponent.getDataItemByDataId(Optional.ofNullable(dataId).orElseThrow(() -> new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "dataId")))))
                .orElseThrow(() -> new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST)));
        final String currentUserName = getCurrentUserName();
        final String userName = dataItem.userName;
        if (!StringUtils.equals(currentUserName, userName)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resource.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (!DataItem.DataItemType.EPKG.equals(dataItem.type)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, errorMessageFormatter.apply(1));
        }

        // The local path is importTempDirectory/<user>/<MD5>/<fileName>. The storage copy runs
        // only when that file is absent, so later preview or import calls reuse it.
        File userTempDir = new File(importTempDirectory, currentUserName);
        File workDir = new File(userTempDir, dataItem.MD5);
        File epkgFile = new File(workDir, dataItem.fileName);
        if (!epkgFile.exists()) {
            ResourceExportUtil.exportDataFile(dataItem.fileName, dataItem.storageId, workDir);
        }

        if (!ZipFileUtil.isValidZipFile(epkgFile)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, errorMessageFormatter.apply(2));
        }
        // For an encrypted package, the zip comment must hold the MD5 hex of the password. A blank
        // comment means the package is invalid (code 2), and a null or non-matching password gives
        // code 3. An unencrypted package ignores the password entirely.
        if (ZipFileUtil.isEncrypted(epkgFile)) {
            final String comment = ZipFileUtil.getComment(epkgFile);
            if (StringUtils.isBlank(comment)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, errorMessageFormatter.apply(2));
            }
            if (Objects.isNull(password) || !StringUtils.equals(comment, DigestUtil.md5Hex(password))) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, errorMessageFormatter.apply(3));
            }
        }

        return epkgFile;
    }


}
