/*
 * Manages 3D design resources as a Spring service: every write goes to Design3DDao first, and only
 * when that succeeds does it spread to the tag, permission, count-snapshot, recent/favorite and
 * search-index (ResourceESMessenger) stores. Reads load a Design3D row and then attach tags,
 * authorize settings and, for a single design, a favorite count from separate DAOs. Directory
 * counting first rewrites the search parameter with group, department, directory and resource-id
 * filters, then rolls per-directory counts up through parent directories. A second group of
 * methods builds a dataset URL from the "3DDesignerConfig" property, gets a token from the
 * configured server, and forwards POST requests through Apache HttpClient, copying status, headers
 * and body into a portal response object.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.Design3DAccessRecord;
import com.torrerio.iportal.web.commontypes.Design3DAttributes;
import com.torrerio.iportal.web.commontypes.Design3DSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.Design3DComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.Design3DDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.dao.UserRecentResourceDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.impl.nodemonitor.MonitorManagerUtils;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StringEncryptionUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("design3DComponent")
public class Design3DComponentImpl implements Design3DComponent {
    /**
     * Shared by the logger factory below and by every localized error and log message built in
     * this class.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(Design3DComponentImpl.class);

    /**
     * Both keys name entries in the per-id map that deleteDesign3DById builds; deleteDesign3Ds
     * reads PURGE_STATUS_KEY back to decide overall success.
     */
    private static final String PURGE_STATUS_KEY = "purgeStatus";
    private static final String MESSAGE_KEY = "message";
    /**
     * Query parameter name for a token obtained by the non cloud-native login path in
     * getIPortalDatasetUrl.
     */
    public static final String TOKEN = "token";
    /**
     * getResponseHeaders drops these three headers (case-insensitively) from proxied responses.
     */
    private static final String TRANSFER_ENCODING_HEADER = "Transfer-Encoding";
    private static final String CONTENT_LENGTH_HEADER = "Content-Length";
    private static final String DATE_HEADER = "Date";
    /**
     * Sent with PROXY_URL as its value on every POST built by proxyRequest.
     */
    private static final String REFERER_HEADER = "Referer";
    private static final String PROXY_URL = "http://www.webapp.example:8090/@_proxy";

    @Autowired
    private Design3DDao design3DDao;
    @Autowired
    IportalPermissionDao iportalPermissionDao;
    @Autowired
    TagDao tagDao;
    @Autowired
    private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
    @Autowired
    private UserFavoriteResourceDao userFavoriteResourceDao;
    @Autowired
    private UserRecentResourceDao userRecentResourceDao;
    @Autowired
    private DirectoryInfoDao directoryInfoDao;
    @Autowired
    private DepartmentDao departmentDao;
    /**
     * Source of the "3DDesignerConfig" property that getIPortalDatasetUrl parses.
     */
    @Autowired
    private PropertiesDao propertiesDao;



    /**
     * Tags and permissions are written using design3D.id as it stands after insertDesign3D
     * returns, so they are keyed to the new row only if the DAO has filled that id in.
     */
    @Override
    public boolean addDesign3D(Design3D design3D) {
        boolean isSuccess = design3DDao.insertDesign3D(design3D);
        if(isSuccess){
            tagDao.insertTags(design3D.userName,design3D.tags, TagType.DESIGN_3D,design3D.id);
            iportalPermissionDao.insertPermissions(ResourceType.DESIGN_3D,design3D.id,design3D.authorizeSetting);
            // Runs after the insert so the recorded total already includes the new design.
            updateResourceCountSnapShot();
            // The search index is updated last, after all database side tables.
            ResourceESMessenger.getInstance().createResource(design3D, null);
        }else {
            // A failed insert is only logged; the caller sees false and no tag, permission,
            // snapshot or index write happens.
            logger.warn(resourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_RESOURCE_ADD_FAILED));
        }
        return isSuccess;
    }

    @Override
    public Design3D selectDesign3DById(Integer design3DId) {
        // A null id is rejected as a 400 instead of being passed to the DAO.
        if (Objects.isNull(design3DId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST
                    , resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "3D_DESIGN"));
        }
        Design3D design3D = design3DDao.selectDesign3DById(design3DId);
        // When no row exists the method returns null and skips the tag, permission and favorite
        // lookups.
        if (Objects.nonNull(design3D)) {
            design3D.tags = tagDao.selectTags(TagType.DESIGN_3D, design3DId);
            // Wraps the single design in a list so the shared helper fills its authorizeSetting in
            // place.
            loadAuthorizeSettings(Arrays.asList(design3D));
            design3D.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceType.DESIGN_3D,design3DId);
        }
        return design3D;
    }

    /**
     * Increments the stored visit count; the search index heat is raised by one only when the
     * database reports the update succeeded, so the two stay in step.
     */
    @Override
    public boolean updateDesign3DVisitCount(Integer design3DId) {
        if (Objects.isNull(design3DId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST
                    , resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, ResourceType.DESIGN_3D.name()));
        }
        boolean flag= design3DDao.updateDesign3DVisitCount(design3DId);
        if(flag){
            // sync es
            ResourceESMessenger.getInstance().updateResourceHeat(ResourceType.DESIGN_3D, design3DId, 1);
        }
        return flag;
    }

    @Override
    public String selectCreatorByDesign3DId(Integer design3DId) {
        // A null id yields an empty string rather than a DAO call.
        if (Objects.isNull(design3DId)) {
            return StringUtils.EMPTY;
        }
        return design3DDao.selectCreatorByDesign3DId(design3DId);
    }

    @Override
    public boolean hasDesign3DPermission(Integer design3dId, User currentUser, PermissionType permissionType) {
        boolean result = false;
        // Any null argument gives false without a query; the permission type is passed to the DAO
        // by its enum name.
        if (design3dId != null && currentUser != null && permissionType != null) {
            result = iportalPermissionDao.hasPermission(ResourceType.DESIGN_3D, design3dId, currentUser, permissionType.name());
        }
        return result;
    }

    @Override
    public boolean updateDesign3DAttribute(Design3DAttributes design3dAttribute, String userName) {
        if (design3dAttribute == null || design3dAttribute.id == null || StringUtils.isEmpty(userName)) {
            return false;
        }
        // Tags are replaced, not merged: all existing DESIGN_3D tags for this id are deleted
        // before the given ones are inserted, and the index is updated only after the attribute
        // row update succeeded.
        if (design3DDao.updateDesign3DAttributes(design3dAttribute)) {
            List<Integer> resourceIds = new ArrayList<>();
            resourceIds.add(design3dAttribute.id);
            tagDao.deleteTags(TagType.DESIGN_3D, resourceIds);
            tagDao.insertTags(userName, design3dAttribute.tags, TagType.DESIGN_3D, design3dAttribute.id);

            ResourceESMessenger.getInstance().updateDesign3D(design3dAttribute);
            return true;
        }
        return false;
    }

    /**
     * Deletes each id independently and records one result map per id; the overall result is
     * successful as soon as at least one id was purged. For ids [3, 0, 7] where 3 deletes, 0 is
     * rejected and 7 fails in the DAO, succeed is true and three maps are returned. An empty list
     * returns succeed false with an empty result list.
     */
    @Override
    @Transactional
    public MethodResult deleteDesign3Ds(List<Integer> resourceIds) {
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(false);
        LinkedList<Map<String, Object>> deleteResult = new LinkedList<>();
        for (Integer resourceId : resourceIds) {
            Map<String, Object> result = deleteDesign3DById(resourceId);
            // The success flag only ever goes from false to true, so later failures do not clear
            // an earlier success.
            if (!methodResult.isSucceed() && "success".equals(result.get(PURGE_STATUS_KEY))) {
                methodResult.setSucceed(true);
            }
            deleteResult.add(result);
        }
        methodResult.setCustomResult(deleteResult);
        return methodResult;
    }

    @Override
    public boolean updateDesign3DContent(Design3D design3D) {
        // Content and user name must be non-empty, unlike updateDesign3DAttribute, which needs
        // only the id and user name.
        if (design3D == null || design3D.id == null || StringUtils.isEmpty(design3D.content) || StringUtils.isEmpty(design3D.userName)) {
            return false;
        }
        if (design3DDao.updateDesign3DContent(design3D)) {
            List<Integer> resourceIds = new ArrayList<>();
            resourceIds.add(design3D.id);
            tagDao.deleteTags(TagType.DESIGN_3D, resourceIds);
            tagDao.insertTags(design3D.userName, design3D.tags, TagType.DESIGN_3D, design3D.id);
            // toAttributes copies only name, id, tags, updateTime, thumbnail and description, so
            // the index update never carries the content itself.
            ResourceESMessenger.getInstance().updateDesign3D(toAttributes(design3D));
            return true;
        }
        return false;
    }


    /**
     * Returns a map from directory id to the number of matching designs, with -1 as the key for
     * the "not in any directory" count. prepareSearchParameter mutates the caller's parameter
     * object, so its dirIds and resourceIds differ after this call.
     */
    @Override
    public Map<Integer, Integer> getDesign3DCountMapBySearchParameter(Design3DSearchParameter design3DSearchParameter) {
        Map<Integer, Integer> result = new HashMap<>();
        prepareSearchParameter(design3DSearchParameter);
        // With no candidate resource ids there is nothing to count: each requested directory gets
        // 0. If neither dirIds nor isNotInDir is set and the caller supplied no resourceIds, the
        // map comes back empty.
        if (ArrayUtils.isEmpty(design3DSearchParameter.resourceIds) && (ArrayUtils.isNotEmpty(design3DSearchParameter.dirIds) || !Boolean.TRUE.equals(design3DSearchParameter.isNotInDir))) {
            initDirCountsToZero(result, design3DSearchParameter.dirIds);
            return result;
        }
        List<Integer> design3DIds = design3DDao.selectDesign3DIdsBySearchParameter(design3DSearchParameter);
        // The isNotInDir case without directories returns only the -1 entry holding the size of
        // the id list.
        if (ArrayUtils.isEmpty(design3DSearchParameter.dirIds) && Boolean.TRUE.equals(design3DSearchParameter.isNotInDir)) {
            result.put(-1, CollectionUtils.isNotEmpty(design3DIds) ? design3DIds.size() : 0);
            return result;
        }
        if (CollectionUtils.isEmpty(design3DIds)) {
            initDirCountsToZero(result, design3DSearchParameter.dirIds);
            return result;
        }
        // Counts are attributed to directories first and then rolled up; the roll-up only happens
        // when directories were requested and at least one directory holds a matching design.
        Map<Integer, Integer> dirResourceInfo = directoryInfoDao.selectDirResourceCount(design3DIds);
        if (dirResourceInfo != null && dirResourceInfo.size() > 0 && ArrayUtils.isNotEmpty(design3DSearchParameter.dirIds)) {
            // Indexes the requested (already sub-directory-expanded) directories by id so the
            // recursion can walk parent links.
            Map<Integer, BasicDirInfo> dirInfos = directoryInfoDao.getDirInfosByIds(Arrays.asList(design3DSearchParameter.dirIds)).stream().collect(Collectors.toMap((BasicDirInfo dirInfo) -> {
                return dirInfo.id;
            }, dirInfo -> {
                return dirInfo;
            }));
            // Example: requested A (no parent) and B (parent A), with counts {B: 2, A: 1}.
            // Processing B adds 2 to A then sets B to 2; processing A adds 1, giving {A: 3, B: 2}.
            for (Map.Entry<Integer, Integer> dirResource : dirResourceInfo.entrySet()) {
                accumulateDirResourceCount(dirInfos, dirResource.getKey(), dirResource.getValue(), result);
            }
        }
        // Fills requested directories that received nothing with 0, leaving accumulated counts
        // untouched.
        initDirCountsToZero(result, design3DSearchParameter.dirIds);
        return result;
    }

    /**
     * Rewrites the search parameter in place before querying. Group and department ids come from
     * the current user's name. Requested directories are expanded with sub-directories according
     * to returnSubDir, and resourceIds is then replaced by the designs in those directories; with
     * isNotInDir and no directories, resourceIds is replaced by the DAO's result for a null
     * directory list. In both branches any caller-supplied resourceIds are overwritten.
     */
    private void prepareSearchParameter(Design3DSearchParameter design3DSearchParameter) {
        if (design3DSearchParameter.currentUser != null) {
            design3DSearchParameter.groupIds = ListTool.toArray(directoryInfoDao.getGroupIdsByCurrentUser(design3DSearchParameter.currentUser.name));
            design3DSearchParameter.departmentIds = ListTool.toArray(IportalManagerUtil.getCanReadDepartmentIds(departmentDao, design3DSearchParameter.currentUser.name));
        }
        if (design3DSearchParameter.dirIds != null && design3DSearchParameter.dirIds.length > 0) {
            design3DSearchParameter.dirIds = IportalManagerUtil.getDirIdsWithSubDirIdsOrNot(directoryInfoDao, design3DSearchParameter.returnSubDir, design3DSearchParameter.dirIds);
            List<Integer> resourceIdsByDirIds = directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(design3DSearchParameter.dirIds), BasicDirInfo.DirectoryResourceType.DESIGN_3D);
            design3DSearchParameter.resourceIds = ListTool.toArray(resourceIdsByDirIds);
        } else if (design3DSearchParameter.isNotInDir != null && design3DSearchParameter.isNotInDir) {
            List<Integer> resourceIdsByDirIds = directoryInfoDao.getResourceIdsByDirIds(null, BasicDirInfo.DirectoryResourceType.DESIGN_3D);
            design3DSearchParameter.resourceIds = ListTool.toArray(resourceIdsByDirIds);
        }
    }

    /**
     * Adds resourceCount to dirKey and, first, to each ancestor reachable through dirInfos. A
     * parent id missing from dirInfos still receives the count, but the walk stops there because
     * its own parent cannot be looked up.
     */
    private void accumulateDirResourceCount(Map<Integer, BasicDirInfo> dirInfos, Integer dirKey, Integer resourceCount, Map<Integer, Integer> result) {
        BasicDirInfo dirInfo = dirInfos.get(dirKey);
        if (dirInfo != null && dirInfo.parentDirId != null) {
            accumulateDirResourceCount(dirInfos, dirInfo.parentDirId, resourceCount, result);
        }
        if (result.get(dirKey) != null) {
            result.put(dirKey, result.get(dirKey) + resourceCount);
        } else {
            result.put(dirKey, resourceCount);
        }
    }

    /**
     * Only adds keys that are absent, so counts already computed are never reset; null or empty
     * dirIds leaves the map unchanged.
     */
    private void initDirCountsToZero(Map<Integer, Integer> result, Integer[] dirIds) {
        if (ArrayUtils.isNotEmpty(dirIds)) {
            for (Integer dirId : dirIds) {
                if (!result.containsKey(dirId)) {
                    result.put(dirId, 0);
                }
            }
        }
    }

    @Override
    public boolean addAccessRecord(Design3DAccessRecord design3DAccessRecord) {
        // The single record is converted and sent as a one-element batch to the search index; the
        // return value is that batch's success flag, with no database write.
        return ResourceESMessenger.getInstance().batchIndexAccessRecords(Collections.singletonList(new ResourceAccessRecord(design3DAccessRecord))).isSucceed();
    }

    @Override
    public boolean areDesign3DsExist(List<Integer> design3DIds) {
        return design3DDao.selectDesign3DsIsExist(design3DIds);
    }

    /**
     * 装配 url
     */
    @Override
    public String getIPortalDatasetUrl(HttpServletRequest request) throws HttpException {
        JSONObject modelDatasetConfig = null;
        JSONObject configJson = JSON.parseObject(propertiesDao.selectProperty("3DDesignerConfig"));
        if (configJson != null) {
            modelDatasetConfig = JSON.parseObject(configJson.getString("modelDatasetConfig"));
        }
        if (modelDatasetConfig == null) {
            // 没有配置3d设计器
            throw new HttpException(HttpStatus.SC_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_MODEL_DATASET_CONFIG));
        }

        String datasetUrl = modelDatasetConfig.getString("datasetUrl");
        String iServerUsername = modelDatasetConfig.getString("iServerUsername");
        String iServerPassword = modelDatasetConfig.getString("iServerPassword");
        Boolean isCloudNative = modelDatasetConfig.getBoolean("isCloudNative");

        if (StringUtils.isEmpty(datasetUrl) || StringUtils.isEmpty(iServerUsername) ||
                StringUtils.isEmpty(iServerPassword) || isCloudNative == null) {
            // 配置信息错误
            throw new HttpException(HttpStatus.SC_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_MODEL_DATASET_CONFIG));
        }
        // The stored password is encrypted and must be decrypted before it is used for login.
        iServerPassword = StringEncryptionUtil.decrypt(iServerPassword);

        // The trailing slash is removed so appending the path info does not produce a double
        // slash. Example: datasetUrl "<base>/services/d/" and path info "/3d_designs/datasources"
        // give "<base>/services/d/datasources".
        if (datasetUrl.endsWith("/")) {
            datasetUrl = datasetUrl.substring(0, datasetUrl.length() - 1);
        }
        String pathInfo = request.getPathInfo();
        // Only the first occurrence of "/3d_designs" is stripped from the path info.
        pathInfo = pathInfo.replaceFirst("/3d_designs", "");
        datasetUrl += pathInfo;

        if (datasetUrl.indexOf("/services") < 0) {
            // 配置信息错误
            throw new HttpException(HttpStatus.SC_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_MODEL_DATASET_CONFIG));
        }
        // The login server is everything before the first "/services"; in the example above that
        // is "<base>".
        String iServerUrl = datasetUrl.substring(0, datasetUrl.indexOf("/services"));
        String token = "";
        try {
            // Cloud-native deployments log in through getTokenResponse, others through
            // MonitorManagerUtils.getToken.
            if (isCloudNative) {
                token = getTokenResponse(iServerUrl, iServerUsername, iServerPassword);
            } else {
                token = MonitorManagerUtils.getToken(iServerUrl, iServerUsername, iServerPassword, 6000L);
            }
        } catch (IllegalStateException e) {
            // 登录iserver失败
            throw new HttpException(HttpStatus.SC_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_MODEL_DATASET_CONFIG));
        }

        // An empty token leaves the URL without a query string. Otherwise the token is appended
        // after "?" as "jwt=" for cloud-native servers or "token=" for others.
        if (StringUtils.isNotEmpty(token)) {
            StringBuilder tokenKey = new StringBuilder("?");
            if (isCloudNative) {
                tokenKey.append("jwt").append("=").append(token);
            } else {
                tokenKey.append(TOKEN).append("=").append(token);
            }
            datasetUrl += tokenKey;
        }

        return datasetUrl;
    }

    /**
     * 获取jwt token
     */
    @Override
    public String getTokenResponse(String serverUrl, String iServerUsername, String iServerPassword) {
        serverUrl = serverUrl + "/dashboard/web/api/token";
        HttpClient httpClient = UrlTool.getHttpClient(null);
        HttpPost httpPost = new HttpPost(serverUrl);
        int tokenExpiration = 5;
        String clientType = "NONE";
        // The ordered JSONObject keeps the fields in insertion order in the serialized body.
        JSONObject requestBody = new JSONObject(true);
        requestBody.put("userName", iServerUsername);
        requestBody.put("password", iServerPassword);
        requestBody.put("expiresIn", tokenExpiration);
        requestBody.put("clientType", clientType);
        String jsonEntity = requestBody.toJSONString();
        StringEntity entity = new StringEntity(jsonEntity, ContentType.APPLICATION_JSON);
        httpPost.setEntity(entity);
        HttpResponse response = null;
        try {
            response = httpClient.execute(httpPost);
            int state = response.getStatusLine().getStatusCode();
            HttpEntity responseEntity = response.getEntity();
            if (state == 200 || state == 201) {
                return EntityUtils.toString(responseEntity, "UTF-8");
            } else {
                // 登录iserver失败
                throw new HttpException(HttpStatus.SC_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_MODEL_DATASET_CONFIG));
            }
        } catch (IOException e) {
            throw new HttpException(HttpStatus.SC_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_MODEL_DATASET_CONFIG));
        } finally {
            HttpClientUtils.closeQuietly(response);
            HttpClientUtils.closeQuietly(httpClient);
        }

    }

    /**
     * Tags are loaded with one query per design before the shared permission loading; unlike
     * selectDesign3DById, no favorite count is filled in.
     */
    @Override
    public List<Design3D> getDesign3DsAllInfo(List<Integer> design3DIds) {
        List<Design3D> design3Ds = design3DDao.selectDesign3DsByIds(design3DIds);
        for (Design3D item : design3Ds) {
            item.tags = tagDao.selectTags(TagType.DESIGN_3D, item.id);
        }
        loadAuthorizeSettings(design3Ds);
        return design3Ds;
    }

    @Override
    public Page<Design3D> getCanManagedDesign3Ds(Design3DSearchParameter design3DSearchParameter) {
        // The page comes from the DAO as is; only its content list is decorated with permissions
        // and tags in place.
        Page<Design3D> result = design3DDao.getCanManagedDesign3Ds(design3DSearchParameter);
        loadAuthorizeSettings(result.content);
        loadTagsForDesign3Ds(result.content);
        return result;
    }

    @Override
    public boolean areDesign3DsCreatedByThoseUsers(List<Integer> design3DIds, List<String> userNames) {
        // If either list is null or empty the answer is false without a query.
        if (CollectionUtils.isNotEmpty(design3DIds) && CollectionUtils.isNotEmpty(userNames)) {
            return design3DDao.areDesign3DsCreatedByThoseUsers(design3DIds, userNames);
        }
        return false;
    }

    /**
     * Forwards the incoming request body as a POST to url and returns status, filtered headers,
     * content type, encoding and body bytes. Before the call succeeds, code is -1, headers are
     * empty and the encoding is UTF-8.
     */
    @Override
    public com.torrerio.server.host.webapp.handlers.HttpResponse proxyRequest(String url, HttpServletRequest request) {
        com.torrerio.server.host.webapp.handlers.HttpResponse httpResponse = new com.torrerio.server.host.webapp.handlers.HttpResponse();
        httpResponse.code = -1;
        httpResponse.headers = new Properties();
        httpResponse.characterEncoding = "UTF-8";
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader(new BasicHeader(REFERER_HEADER, PROXY_URL));
        org.apache.http.client.HttpClient httpClient = null;
        HttpResponse response = null;
        try (
                ServletInputStream inputStream = request.getInputStream()) {
            httpClient = UrlTool.getHttpClient(null);
            // A request without a content type is refused with a 400. Otherwise the whole body is
            // read into memory, and the request's content-type string is used as the MIME type
            // with UTF-8 as the charset.
            if (request.getContentType() != null) {
                HttpEntity httpEntity = new ByteArrayEntity(IOUtils.toByteArray(inputStream),
                        ContentType.create(request.getContentType(), StandardCharsets.UTF_8));
                httpPost.setEntity(httpEntity);
            } else {
                throw new HttpException(HttpStatus.SC_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
            }
            response = httpClient.execute(httpPost);
            httpResponse.headers = getResponseHeaders(response);
            httpResponse.code = response.getStatusLine().getStatusCode();
            // Properties lookups are case-sensitive, so only a header named exactly "Content-Type"
            // sets contentType and the derived encoding.
            Object contentTypeObject = httpResponse.headers.get(HttpHeaders.CONTENT_TYPE);
            if (contentTypeObject != null) {
                String contentType = String.valueOf(contentTypeObject);
                httpResponse.contentType = contentType;
                httpResponse.characterEncoding = getEncodingType(contentType);
            }
            // The upstream body is fully buffered; a response without an entity leaves entity
            // null.
            httpResponse.entity = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
            return httpResponse;
        } catch (IOException e) {
            throw new HttpException(HttpStatus.SC_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_MODEL_PROXY_EXCEPTION));
        } finally {
            HttpClientUtils.closeQuietly(response);
            HttpClientUtils.closeQuietly(httpClient);
        }
    }

    /**
     * Null or empty lists are a no-op; each design costs one tag query.
     */
    private void loadTagsForDesign3Ds(List<Design3D> design3Ds) {
        if (CollectionUtils.isNotEmpty(design3Ds)) {
            for (Design3D design3D : design3Ds) {
                design3D.tags = tagDao.selectTags(TagType.DESIGN_3D, design3D.id);
            }
        }
    }

    /**
     * 获取编码方式
     */
    protected static String getEncodingType(String contentType) {
        String utf_8 = "UTF-8";
        if (StringUtils.isEmpty(contentType)) {
            return utf_8;
        }
        String encodingType;
        String lCContentType = contentType.toLowerCase(Locale.getDefault());
        String charsetKey = "charset=";
        // lastIndexOf means that when charset appears twice, the last value wins.
        int pos = lCContentType.lastIndexOf(charsetKey);
        if (pos > -1) {
            pos += charsetKey.length();
            encodingType = lCContentType.substring(pos);
            if (StringUtils.isBlank(encodingType)) {
                return utf_8;
            }
            encodingType = encodingType.trim();
            int spaceIndex = encodingType.trim().indexOf(';');
            if (spaceIndex > -1) {
                encodingType = encodingType.substring(0, spaceIndex);
            }
            return encodingType;
        } else {
            return utf_8;
        }
    }

    /**
     * 获取返回结果头
     */
    protected java.util.Properties getResponseHeaders(HttpResponse httpResponse) {
        Header[] allHeaders = httpResponse.getAllHeaders();
        java.util.Properties headers = new java.util.Properties();
        if (allHeaders == null) {
            return headers;
        }
        for (Header header : allHeaders) {
            String name = header.getName();
            if (StringUtils.equalsAnyIgnoreCase(name, DATE_HEADER, TRANSFER_ENCODING_HEADER, CONTENT_LENGTH_HEADER)
                    || name.toLowerCase().startsWith("Access-Control-".toLowerCase())) {
                continue;
            }
            headers.put(name, header.getValue());
        }
        return headers;
    }

    /**
     * Only these six fields are copied; every other Design3DAttributes field stays at its default.
     */
    private Design3DAttributes toAttributes(Design3D design3D) {
        Design3DAttributes design3DAttributes = new Design3DAttributes();
        design3DAttributes.name = design3D.name;
        design3DAttributes.id = design3D.id;
        design3DAttributes.tags = design3D.tags;
        design3DAttributes.updateTime = design3D.updateTime;
        design3DAttributes.thumbnail = design3D.thumbnail;
        design3DAttributes.description = design3D.description;
        return design3DAttributes;
    }

    /**
     * Records the current total number of designs with a millisecond timestamp. It runs after each
     * insert and after each successfully deleted id, so a batch delete of n designs writes n
     * snapshots.
     */
    private void updateResourceCountSnapShot() {
        ResourceCountSnapShot resourceCountSnapShot = new ResourceCountSnapShot();
        resourceCountSnapShot.time = new Date().getTime();
        resourceCountSnapShot.resourceType = ResourceType.DESIGN_3D;
        resourceCountSnapShot.count = design3DDao.selectDesign3DsCount(null, null);
        resourcesCountSnapShotComponent.addSnapShot(resourceCountSnapShot);
    }

    /**
     * For each design, user, group and department permissions are concatenated in that order into
     * a new list that replaces authorizeSetting, at three queries per design. The user entries are
     * cast from IportalAuthorizeEntityBase, so the DAO must return IportalAuthorizeEntity
     * instances or the cast throws.
     */
    private void loadAuthorizeSettings(List<Design3D> design3Ds) {
        if (CollectionUtils.isNotEmpty(design3Ds)) {
            for (Design3D design3D : design3Ds) {
                List<IportalAuthorizeEntity> authorizeSetting = new ArrayList<>();
                List<IportalAuthorizeEntityBase> userAuthorizeSetting = iportalPermissionDao.selectPermissionsToUser(ResourceType.DESIGN_3D, design3D.id);
                authorizeSetting.addAll(userAuthorizeSetting.stream().map((item) -> {
                    return (IportalAuthorizeEntity) item;
                }).collect(Collectors.toList()));

                List<IportalAuthorizeEntity> groupAuthorizeSetting = iportalPermissionDao.selectPermissionsToGroup(ResourceType.DESIGN_3D, design3D.id);
                authorizeSetting.addAll(groupAuthorizeSetting);
                List<IportalAuthorizeEntity> departmentAuthorizeSetting = iportalPermissionDao.selectPermissionsToDepartment(ResourceType.DESIGN_3D, design3D.id);
                authorizeSetting.addAll(departmentAuthorizeSetting);
                design3D.authorizeSetting=authorizeSetting;
            }
        }
    }

    /**
     * Builds the per-id result map used by deleteDesign3Ds, always containing the id,
     * PURGE_STATUS_KEY ("success" or "failed") and MESSAGE_KEY. Ids that are null or below 1 are
     * rejected without a DAO call.
     */
    private Map<String, Object> deleteDesign3DById(Integer resourceId) {
        Map<String, Object> result = new HashMap<>();
        result.put("id", resourceId);
        if (resourceId == null || resourceId < 1) {
            result.put(PURGE_STATUS_KEY, "failed");
            result.put(MESSAGE_KEY, "id is null");
            return result;
        }
        List<Integer> ids = Arrays.asList(resourceId);
        // Dependent records (tags, permissions, index entry, recent-access records and favorites)
        // are removed only after the main row delete succeeds. The count snapshot is taken after
        // that delete so it reflects the smaller total.
        if (design3DDao.deleteDesign3Ds(ids)) {
            tagDao.deleteTags(TagType.DESIGN_3D, ids);
            iportalPermissionDao.deletePermissions(ResourceType.DESIGN_3D, ids);
            updateResourceCountSnapShot();
            ResourceESMessenger.getInstance().deleteResources(ResourceType.DESIGN_3D, ids);
            //删除用户最近访问资源中对应的记录
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceType.DESIGN_3D, ids);
            // The single-element list is reused here, so this loop runs exactly once, for
            // resourceId.
            ids.forEach(id -> userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceType.DESIGN_3D, id));
            logger.info(resourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_RESOURCE_DELETE, resourceId));
            result.put(PURGE_STATUS_KEY, "success");
            result.put(MESSAGE_KEY, "");
        } else {
            result.put(PURGE_STATUS_KEY, "failed");
            result.put(MESSAGE_KEY, "id is null");
        }
        return result;
    }

}
