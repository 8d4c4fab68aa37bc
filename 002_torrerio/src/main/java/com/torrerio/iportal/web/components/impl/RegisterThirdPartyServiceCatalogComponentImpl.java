/*
 * Imports a third-party service catalog tree into the portal. register fetches the root catalog
 * and registers the services listed on it directly. It then walks the child catalogs recursively,
 * finding or creating a service directory for each catalog node and linking that node's services
 * to it. saveService inserts a new service or updates one matched by its third-party id, keeping
 * tags, permissions and the search index in step. During the walk the ids of third-party
 * directories and services are collected in two instance lists; these lists decide what the
 * keepValid DAO calls retain, and a service count snapshot is recorded last.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONValidator;
import com.alibaba.fastjson.TypeReference;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.search.commontypes.UpdateResourceEntity;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DirIdResIdMapping;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.commontypes.ThirdPartyDirectoryResourceEntity;
import com.torrerio.iportal.web.components.RegisterThirdPartyServiceCatalogComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.CommonDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.ThirdPartyDirectoryResourceDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.CatalogUtil;
import com.torrerio.iportal.web.utils.IPortalRestServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzerGenerator;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.ThirdPartyServiceCatalogConfig;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 功能描述：注册第三方服务的实现类
 * </p>
 *
 */
@Service("registerThirdPartyServiceCatalogComponent")
public class RegisterThirdPartyServiceCatalogComponentImpl implements RegisterThirdPartyServiceCatalogComponent {
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(RegisterThirdPartyServiceCatalogComponentImpl.class, resourceManager);

    @Autowired
    private DirectoryInfoDao directoryInfoDao;
    @Autowired
    private ServiceInfoDao serviceInfoDao;
    @Autowired
    private IportalPermissionDao iportalPermissionDao;
    @Autowired
    private TagDao tagDao;
    @Autowired
    private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
    @Autowired
    private ThirdPartyDirectoryResourceDao thirdPartyDirectoryResourceDao;
    @Autowired
    private CommonDao commonDao;
    @Autowired
    private PropertiesDao propertiesDao;
    /**
     * Ids of directories flagged as third-party that were met during the current register call.
     * register resets this list before any directory work, so getOrCreateDirectory relies on
     * register having run first.
     */
    private List<Integer> thirdPartyDirIds = null;
    /**
     * Third-party ids of every service registered in the current call, whether it was inserted,
     * updated or left unchanged. This is the list handed to keepValidThirdPartyServices.
     */
    private List<String> thirdPartyServiceIds = null;

    @Override
    public void register(ThirdPartyServiceCatalogConfig catalogConfig, Integer importedRootDirId, String username) {
        //获取第三方服务目录
        JSONObject jsonObject = CatalogUtil.getRootCatalog(catalogConfig.rootCatalogUrl, true);
        // When the root catalog cannot be fetched, nothing is registered and the keepValid calls
        // are skipped, so existing third-party records stay as they are.
        if (jsonObject != null) {
            this.thirdPartyDirIds = new ArrayList<>();
            this.thirdPartyServiceIds = new ArrayList<>();
            // Services listed on the root itself get no directory (dirId null), so only their
            // third-party mapping row is written.
            registerCatalogItems(jsonObject, username, null, null);
            JSONArray childCatalogs = CatalogUtil.getChildCatalogs(jsonObject);
            if (!childCatalogs.isEmpty()) {
                // Top-level catalogs become directories under importedRootDirId at level 1,
                // because registerCatalogs adds one to the 0 passed here.
                registerCatalogs(childCatalogs, importedRootDirId, 0, username);
            }
            // This runs only after the whole tree has been walked, so both lists hold everything
            // seen in this import.
            serviceInfoDao.keepValidThirdPartyServices( thirdPartyServiceIds);
            directoryInfoDao.keepValidThirdPartyDirectories( thirdPartyDirIds);
            addServiceCountSnapShot();
        }
    }

    @Override
    public Integer getDefaultServiceRootDirId() {
        // The property holds a JSON map from directory resource type to directory id.
        String value = propertiesDao.selectProperty("initializedDefaultDirs");
        // The text is validated as JSON before parsing, so blank or non-JSON property values fall
        // through to null instead of reaching the parser.
        if (StringUtils.isNotBlank(value) && JSONValidator.from(value).setSupportMultiValue(true).validate()) {
            Map<BasicDirInfo.DirectoryResourceType, Integer> dirTypeAndIdMap =
                        JSON.parseObject(value, new TypeReference<Map<BasicDirInfo.DirectoryResourceType,
                        Integer>>() {});
            if (dirTypeAndIdMap != null && !dirTypeAndIdMap.isEmpty()) {
                Integer dirId = dirTypeAndIdMap.get(BasicDirInfo.DirectoryResourceType.SERVICE);
                // The stored id is returned only if the directory still exists; a deleted default
                // directory also yields null.
                if (directoryInfoDao.getDirInfoById( dirId) != null) {
                    return dirId;
                }
            }
        }
        return  null;
    }

    /**
     * 注册目录树的服务
     *
     * @param catalog
     */
    private List<Integer> registerCatalogItems(JSONObject catalog, String userName, Integer dirId, Boolean isThirdPartyDir) {
        // Returns the database ids of the services saved from this catalog's "item" links. Each
        // link is fetched and converted into a map carrying "thirdPartyServiceId" and
        // "serviceInfo".
        List<Integer> serviceIds = new ArrayList<>();
        List<String> itemUrls = CatalogUtil.getCatalogLinkHrefsByRel(catalog, "item");
        if (CollectionUtils.isNotEmpty(itemUrls)) {
            for (String itemUrl : itemUrls) {
                JSONObject serviceObject = CatalogUtil.getJSONObjectByUrl(itemUrl);
                Map<String, Object> serviceInfoMap = CatalogUtil.convertJSONObjectToServiceItem(serviceObject);
                if (serviceInfoMap != null) {
                    String thirdPartyServiceId  = (String) serviceInfoMap.get("thirdPartyServiceId");
                    Integer serviceInfoId = saveService(serviceInfoMap, userName);
                    // saveService returns null for a blank third-party id or a missing
                    // ServiceInfo, and such items are skipped entirely.
                    if(serviceInfoId != null && serviceInfoId > 0){
                         ThirdPartyDirectoryResourceEntity thirdPartyServiceEntity = new ThirdPartyDirectoryResourceEntity(ResourceEntity.ResourceType.SERVICE, serviceInfoId, thirdPartyServiceId);
                         //当第三方目录资源树的信息存入相应表中
                         if (dirId != null) {
                             // This links the service to the catalog's directory, and the entity
                             // also records whether that directory is third-party.
                             directoryInfoDao.insertResourceIdbyDirId(dirId, serviceInfoId);
                             thirdPartyServiceEntity.dirId = dirId;
                             thirdPartyServiceEntity.isThirdPartyDir = isThirdPartyDir;
                        }
                        // The third-party id is recorded even when saveService found the service
                        // unchanged, so keepValid still retains it.
                        thirdPartyServiceIds.add(thirdPartyServiceId);
                        // A mapping row is inserted on every run, including for services that were
                        // not rewritten.
                        thirdPartyDirectoryResourceDao.insertThirdPartyDirectoryResource( thirdPartyServiceEntity);
                        serviceIds.add(serviceInfoId);
                    }
                }
            }
        }
        return serviceIds;
    }

    private void registerCatalogs(JSONArray catalogs, Integer rootCatalogId,  Integer dirLevel, String userName) {
        if (catalogs == null || catalogs.isEmpty()) {
            return;
        }
        // The level is the parent level plus one. The root call passes 0, giving level 1; the
        // children of those catalogs are then processed at level 2.
        int level = dirLevel + 1;
        for (Iterator iterator = catalogs.iterator(); iterator.hasNext(); ) {
            JSONObject jsonObject = (JSONObject) iterator.next();
            // The catalog's "id" value becomes the directory name. Existing directories are
            // matched by this name together with level, parent and creator.
            String dirName = jsonObject.getString("id");
            ThirdPartyDirectoryResourceEntity catalogEntity = getOrCreateDirectory(dirName, rootCatalogId, level, userName);
            Integer catalogId = catalogEntity.dirId;
            // The node's services are attached before its children are processed, using the
            // directory just found or created.
            List<Integer> serviceIds = registerCatalogItems(jsonObject, userName, catalogId, catalogEntity.isThirdPartyDir);
            if (CollectionUtils.isNotEmpty(serviceIds)) {
                for (Integer serviceId : serviceIds) {
                    // Each service is re-indexed only after its directory link rows exist, so the
                    // search update sees the new link.
                    updateServiceDirIds(serviceId);
                }
            }
            JSONArray childCatalogs = CatalogUtil.getChildCatalogs(jsonObject);
            if (childCatalogs != null && !childCatalogs.isEmpty()) {
                // The recursion passes this catalog's directory id as the parent for its child
                // catalogs.
                registerCatalogs(childCatalogs, catalogId,  level, userName);
            }
        }
    }

    /**
     * 将服务相匹配的目录id更新到es 只针对通过添加第三方注册的服务
     *
     * @param serviceId
     */
    private void updateServiceDirIds(Integer serviceId) {
        if (serviceId != null) {
            ResourceItem resourceItem = new ResourceItem();
            // The search document id is the SERVICE type's string form followed by the numeric
            // service id.
            resourceItem.id = ResourceEntity.ResourceType.SERVICE.toString() + serviceId;
            resourceItem.dirIds = new ArrayList<>();
            // All directory mappings of the service are read back from the database, so the index
            // lists every directory holding it, not just the one linked now.
            List<DirIdResIdMapping> dirIdResIdMappings =  commonDao.selectDirIdResIdMappings(BasicDirInfo.DirectoryResourceType.SERVICE, serviceId);
            if (CollectionUtils.isNotEmpty(dirIdResIdMappings)) {
                for (DirIdResIdMapping dirIdResIdMapping : dirIdResIdMappings) {
                    // A service has one personalDirId slot. If several personal mappings come
                    // back, the last one wins.
                    if (dirIdResIdMapping.isPersonal) {
                        resourceItem.personalDirId = dirIdResIdMapping.dirId;
                    } else {
                        resourceItem.dirIds.add(dirIdResIdMapping.dirId);
                    }
                }
            }

            // Only the directory fields are sent, leaving the other indexed fields of the document
            // untouched.
            UpdateResourceEntity.ItemField[] fileds = { UpdateResourceEntity.ItemField.DIR_IDS, UpdateResourceEntity.ItemField.PERSONAL_DIR_ID };
            ResourceESMessenger.getInstance().updateResourceItem(resourceItem, fileds);
        }
    }

    /**
     * 获取或者创建目录
     *
     * @param dirInfo
     * @param parentDirId
     * @param dirCreator
     */
    private ThirdPartyDirectoryResourceEntity getOrCreateDirectory(String dirInfo, Integer parentDirId, Integer level, String dirCreator) {
        //判断第三方目录是否存在
        List<Integer> serviceCountInDir = directoryInfoDao.getDirId(level, parentDirId, dirInfo,
                BasicDirInfo.DirectoryResourceType.SERVICE, dirCreator, false);
        // The first matching directory id is reused if the lookup returns any.
        Integer dirId = null;
        ThirdPartyDirectoryResourceEntity entity = new ThirdPartyDirectoryResourceEntity();
        if (CollectionUtils.isNotEmpty(serviceCountInDir)) {
            dirId = serviceCountInDir.get(0);
            entity.dirId = dirId;
            // A reused directory keeps its stored flag. A matching directory not marked
            // third-party is used as the parent but is not added to thirdPartyDirIds.
            entity.isThirdPartyDir = thirdPartyDirectoryResourceDao.isThirdPartyDir(dirId);
        } else {
            BasicDirInfo directoryInfo = new BasicDirInfo();
            directoryInfo.dirName = dirInfo;
            directoryInfo.dirType = BasicDirInfo.DirectoryResourceType.SERVICE;
            directoryInfo.dirLevel = level;
            directoryInfo.dirCreator = dirCreator;
            directoryInfo.isPersonal = false;
            directoryInfo.parentDirId = parentDirId;
            directoryInfo.createTime = System.currentTimeMillis();
            directoryInfo.updateTime = System.currentTimeMillis();
            // A new directory is always flagged third-party and gets its own mapping row with no
            // resource attached.
            dirId = directoryInfoDao.insertDirectoryInfo(directoryInfo);
            entity.dirId = dirId;
            entity.isThirdPartyDir = true;
            thirdPartyDirectoryResourceDao.insertThirdPartyDirectoryResource(entity);
        }
        // Only third-party directories are collected, so only those fall under
        // keepValidThirdPartyDirectories.
        if (entity.isThirdPartyDir) {
            thirdPartyDirIds.add(dirId);
        }
        return entity;
    }
    /**
     * 保存服务
     *
     * @param serviceInfoMap
     * @param userName
     */
    private Integer saveService(Map<String, Object> serviceInfoMap, String userName) {
        String thirdPartyServiceId = (String) serviceInfoMap.get("thirdPartyServiceId");
        ServiceInfo serviceInfo = (ServiceInfo) serviceInfoMap.get("serviceInfo");
        // Returning null here makes registerCatalogItems skip the item.
        if(StringUtils.isBlank(thirdPartyServiceId) || serviceInfo == null){
            return null;
        }
        //如果 updateTime 和 已经存在的时间相同 则不执行插入操作
        ServiceInfo existedServiceInfo = serviceInfoDao.selectServiceInfoByThirdPartyId(thirdPartyServiceId);
        // Writes happen only for a new service or a changed updateTime. For example, a stored time
        // of 1000 against a catalog time of 1000 skips all writes and returns the stored id. A
        // catalog time of 1001 instead takes the update branch.
        if (existedServiceInfo == null || !serviceInfo.updateTime.equals(existedServiceInfo.updateTime)) {
            // A fresh record is built from the catalog values. It is marked as checked
            // successfully, enabled, online and not batch-imported, and is owned by the importing
            // user.
            ServiceInfo serviceSource = new ServiceInfo();
            serviceSource.setCheckStatus(CheckStatus.SUCCESSFUL);
            serviceSource.setEnable(true);
            serviceSource.setOffline(false);
            serviceSource.setResTitle(serviceInfo.resTitle);
            serviceSource.setLinkPage(serviceInfo.linkPage);
            IportalServiceProxy proxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
            boolean enableProxy = (proxy != null && proxy.enable);
            // A proxied URL is stored only when the portal's service proxy setting is enabled. A
            // malformed link is logged at debug level, and the service is saved without a proxied
            // URL.
            if (enableProxy) {
                try {
                    String proxiedUrl = ServiceProxiedUrlUtils.getInstance().getAvailableProxiedUrl(serviceInfo.linkPage);
                    serviceSource.setProxiedUrl(proxiedUrl);
                } catch (MalformedURLException e) {
                    logger.debug(e.getMessage(), e);
                }
            }
            serviceSource.setType(serviceInfo.type);
            serviceSource.setVersion(serviceInfo.version);
            serviceSource.setTags(serviceInfo.tags);
            serviceSource.setIsBatch(false);
            serviceSource.setUserName(userName);
            serviceSource.setCreateTime(serviceInfo.createTime);
            Metadata metadata = new Metadata();
            metadata.setCreatedBy(userName);
            serviceSource.setMetadata(metadata);
            serviceSource.setVersion(serviceInfo.version);
            serviceSource.thumbnail = serviceInfo.thumbnail;
            serviceSource.setDescription(serviceInfo.description);
            serviceSource.updateTime = serviceInfo.updateTime;
            Integer resourceId;
            // An existing service keeps its id. Its tags are replaced by deleting all of them and
            // inserting the catalog's tags.
            if (existedServiceInfo != null) {
                //移除标签关系
                resourceId = existedServiceInfo.id;
                serviceSource.id = existedServiceInfo.id;
                serviceInfoDao.updateServiceInfo(serviceSource);
                tagDao.deleteTags(TagType.SERVICE, Arrays.asList(resourceId));
                tagDao.insertTags(userName, serviceSource.tags, TagType.SERVICE, resourceId);
                //更新es中的index
                ResourceItem resourceItem = new ResourceItem();
                resourceItem.id = ResourceEntity.ResourceType.SERVICE.toString() + serviceSource.id;
                resourceItem.resourceId = resourceId;
                resourceItem.name = serviceSource.resTitle;
                resourceItem.thumbnail = serviceSource.thumbnail;
                resourceItem.description = serviceSource.description;
                resourceItem.updateTime = serviceSource.updateTime;
                // Tags stay null in the index item when the catalog gives none.
                if (CollectionUtils.isNotEmpty(serviceSource.tags)) {
                    resourceItem.tags = serviceSource.tags.toArray(new String[serviceSource.tags.size()]);
                }
                // Only these five fields are pushed to the index; directory ids are handled
                // separately by updateServiceDirIds.
                UpdateResourceEntity.ItemField[] fileds = { UpdateResourceEntity.ItemField.NAME, UpdateResourceEntity.ItemField.DESCRIPTION,
                        UpdateResourceEntity.ItemField.TAGS, UpdateResourceEntity.ItemField.THUMBNAIL, UpdateResourceEntity.ItemField.UPDATETIME };
                ResourceESMessenger.getInstance().updateResourceItem(resourceItem, fileds);
            } else {
                // Only new services are analyzed. A REST analyzer also overrides the type and
                // fills in scenes, while map infos are parsed for every analyzer.
                ServiceInfoAnalyzer serviceInfoAnalyzer = ServiceInfoAnalyzerGenerator.getInstance().generate(serviceSource);
                if(serviceInfoAnalyzer instanceof IPortalRestServiceInfoAnalyzer){
                    IPortalRestServiceInfoAnalyzer iPortalRestServiceInfoAnalyzer = (IPortalRestServiceInfoAnalyzer)serviceInfoAnalyzer;
                    serviceSource.setType(iPortalRestServiceInfoAnalyzer.getRestSourceType());
                    serviceSource.scenes = iPortalRestServiceInfoAnalyzer.parseServiceScenes();
                }
                serviceSource.setMapInfos(serviceInfoAnalyzer.parseMapInfos());

                resourceId = serviceInfoDao.insertServiceInfo(serviceSource);
                tagDao.insertTags(userName, serviceSource.tags, TagType.SERVICE, resourceId);
                List<IportalAuthorizeEntity> authorizeSetting = new ArrayList<>();
                // The importing user gets DELETE permission and the "GUEST" user gets READ
                // permission on the new service.
                IportalAuthorizeEntity adminAuthorez = new IportalAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, userName, IportalAuthorizeEntity.PermissionType.DELETE);
                authorizeSetting.add(adminAuthorez);
                IportalAuthorizeEntity guestAuthorze = new IportalAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, "GUEST",
                        IportalAuthorizeEntity.PermissionType.READ);
                authorizeSetting.add(guestAuthorze);
                iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.SERVICE, resourceId, authorizeSetting);
                // The permissions are set on the record before createService, so the new index
                // document carries them.
                serviceSource.authorizeSetting = authorizeSetting;
                ResourceESMessenger.getInstance().createService(serviceSource);
            }
            return resourceId;
        }
        // This is reached only when the stored updateTime matches, so the caller still links the
        // unchanged service.
        return existedServiceInfo.id;

    }

    /**
     * 添加服务的分析数据
     */
    private void addServiceCountSnapShot() {
        ResourceCountSnapShot resourceCountSnapShot = new ResourceCountSnapShot();
        resourceCountSnapShot.time = System.currentTimeMillis();
        resourceCountSnapShot.resourceType = ResourceEntity.ResourceType.SERVICE;
        // The count stored is whatever selectServicesCount(null, null) returns, narrowed to an
        // int.
        resourceCountSnapShot.count = serviceInfoDao.selectServicesCount(null, null).intValue();
        resourcesCountSnapShotComponent.addSnapShot(resourceCountSnapShot);
    }
}
