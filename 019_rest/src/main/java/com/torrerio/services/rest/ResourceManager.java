/*
 * Collects resource configurations from a list of finders, keeps one configuration per ID, and
 * expands URL templates that are inherited from parent configurations. loadResources runs the
 * finders in order and merges their lists. It then calls cleanUnValidResource, which drops
 * configurations without an ID and settles duplicate IDs by priority. Finally processUrlInherit
 * replaces "$parentTemplate" placeholders with the parent's templates. The constructor, reflesh
 * and addResourceFinder all rebuild everything through loadResources, and the readers work on the
 * list returned by getAllResourceConfigs.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.commontypes.DomainResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.commontypes.ResourceConfigPri;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.commontypes.URLBindingInfo;
import com.torrerio.services.rest.util.ResourceFinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ResourceManager {

    private static IMessageConveyor messageConveyor = new MessageConveyor(
            Locale.getDefault());

    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
            messageConveyor);

    /**
     * Spring CGLIB.enhancer 增强代理类标记
     */
    private static String enhancerMarker = "EnhancerBySpringCGLIB";

    static LocLogger logger = locLoggerFactory
            .getLocLogger(ResourceManager.class);

    /**
     * this.resourceManager:本地资源处理器
     */
    private com.torrerio.services.util.ResourceManager resourceManager = 
            new com.torrerio.services.util.ResourceManager("resource/rest");

    /**
     * List<ResourceFinder> resourceFinders:插件资源配置加载器集合
     */
    private List<ResourceFinder> resourceFinders = new CopyOnWriteArrayList<ResourceFinder>();;

    /**
     * ResourceConfigList resourceConfigs:已加载的所有资源配置集合
     */
    private ResourceConfigList resourceConfigs = new ResourceConfigList();

    public ResourceManager(List<ResourceFinder> initialResourceFinders) {
        // Finder lists that are null or empty are accepted and leave the manager with an empty
        // configuration list.
        loadResources(initialResourceFinders);
    }

    @SuppressWarnings("unused")
    private void loadResources(List<ResourceFinder> initialResourceFinders) {
        // Both the finder list and the config list are reset first, so a reload never keeps
        // results from an earlier load. This is also why callers must pass a separate list rather
        // than resourceFinders itself.
        resourceFinders.clear();
        resourceConfigs = new ResourceConfigList();
        if (initialResourceFinders != null && initialResourceFinders.size() > 0) {
            for (int i = 0; i < initialResourceFinders.size(); i++) {
                ResourceFinder resourceFinder = initialResourceFinders.get(i);
                // Null finders are skipped and are not kept in resourceFinders.
                if (resourceFinder != null) {
                    // 加入资源查找器
                    resourceFinders.add(resourceFinder);
                    ResourceConfigList loadConfigs = resourceFinder
                            .loadResource();
                    // 加入所有资源配置集合
                    resourceConfigs.add(loadConfigs);
                }
            }
        }
        // 清理资源配置集合
        resourceConfigs = cleanUnValidResource(resourceConfigs);
        // 处理URLTemplate继承
        processUrlInherit(resourceConfigs);
    }

    public List<ResourceFinder> getResoruceLoaders() {
        // Returns the live finder list, so changes a caller makes to it affect the next reload.
        return resourceFinders;
    }

    public void setResoruceLoaders(List<ResourceFinder> tempResourceFinders) {
        // Replaces the finder list without reloading; the current configurations stay until
        // reflesh or addResourceFinder runs.
        resourceFinders = tempResourceFinders;
    }

    public ResourceConfigList getAllResourceConfigs() {
        ResourceConfigList result = null;
        // A new ResourceConfigList is built from the current one on each call.
        result = new ResourceConfigList(resourceConfigs);
        return result;
    }

    /**
     * 刷新资源配置
     */
    public void reflesh() {
        resourceConfigs = null;
        /**
         * List<ResourceFinder> resoruceFinders:资源查找器集合
         */
        List<ResourceFinder> resoruceLoaders = this.getResoruceLoaders();
        /**
         * List<ResourceFinder> finders:用于保存查找器引用
         */
        List<ResourceFinder> finders = new ArrayList<ResourceFinder>();
        // The finders are copied into a new list because loadResources clears resourceFinders
        // before it reads its argument; passing the live list would clear it and load nothing.
        finders.addAll(resoruceLoaders);
        loadResources(finders);
    }

    /**
     * getAllURLBindingInfo:(获得所有URL的绑定信息)
     *
     * @return List<URLBindingInfo 绑定信息集合
     */
    public List<URLBindingInfo> getAllURLBindingInfo() {
        List<URLBindingInfo> urlBindingInfos = null;
        if (this.getAllResourceConfigs() != null) {
            urlBindingInfos = new ArrayList<URLBindingInfo>();
            // 获得所有的资源配置
            ResourceConfigList resourceConfigList = this
                    .getAllResourceConfigs();
            // List<String> resourceImplNames:资源实现类名称集合
            List<String> resourceImplNames = new ArrayList<String>();
            // Each call builds the bindings anew from the full configuration list, in list order.
            for (int i = 0; i < resourceConfigList.size(); i++) {
                // 获得每一个资源配置
                ResourceConfig config = resourceConfigList.get(i);
                if (config != null) {
                    // 描述URL与资源类型的绑定信息
                    URLBindingInfo binding = new URLBindingInfo(config);
                    // 加入到URL绑定信息集合
                    urlBindingInfos.add(binding);
                    // 获得资源实现类
                    String resourceImplName = binding.getResourceImplName();
                    // 如果该资源实现类已经存在，则抛出异常
                    if (resourceImplName != null && resourceImplNames.contains(resourceImplName)) {
                        HttpException e = new HttpException(
                                Status.SERVER_ERROR_INTERNAL,
                                resourceManager.getMessage(
                                        "ResourceManager.getAllURLBindingInfo.getResourceConfig.notOnly",
                                        resourceImplName));
                        throw e;
                    }
                    resourceImplNames.add(resourceImplName);
                }
            }
        }
        return urlBindingInfos;
    }

    /**
     * findConfigByResourceID:(根据资源类型和资源ID查找资源配置)
     *
     * @param componentPath
     *            资源类型
     * @param domainResourceID
     *            资源ID
     * @return DomainResourceConfig 资源配置
     */
    public DomainResourceConfig findConfigByResourceID(String componentPath,
            String domainResourceID) {
        DomainResourceConfig config = null;
        // 获取所有资源配置
        ResourceConfigList resources = this.getAllResourceConfigs();
        // The loop has no break, so when several domain configs match, the last matching one in
        // the list is returned; null is returned when none match.
        if (resources != null && resources.size() > 0) {
            for (int i = 0; i < resources.size(); i++) {
                ResourceConfig tempConfig = resources.get(i);
                if (tempConfig != null) {
                    // 保证是域资源的配置
                    if (tempConfig.getResourceType() != null
                            && tempConfig.getResourceType().equals(
                                    ResourceType.DomainArithmeticResource)) {
                        // The cast relies on every config whose type is DomainArithmeticResource
                        // being a DomainResourceConfig.
                        DomainResourceConfig temp = (DomainResourceConfig) tempConfig;
                        if (temp.getDomianPath() != null
                                && domianPathEquals(temp.getDomianPath(),
                                        componentPath)) {
                            if (temp.getDomainResourceID() != null
                                    && temp.getDomainResourceID().equals(
                                            domainResourceID)) {
                                config = temp;
                            }
                        }
                    }
                }
            }
        }
        return config;
    }

    protected boolean domianPathEquals(String domianPath, String componentPath) {
        // A Spring CGLIB proxy name such as "a.Foo$$EnhancerBySpringCGLIB$$1f" is cut at the first
        // "$$", so "a.Foo" is compared. A path that begins with the marker is compared whole.
        if (domianPath.contains(enhancerMarker)
                && !domianPath.startsWith(enhancerMarker)) {
            String[] domianPaths = domianPath.split("\\$\\$");
            return domianPaths[0].equals(componentPath);
        } else {
            return domianPath.equals(componentPath);
        }
    }

    protected ResourceConfigList cleanUnValidResource(
            ResourceConfigList cleaningResourceInfos) {
        // Returns a new list; configurations without an ID are left out entirely.
        ResourceConfigList resultResourceConfigs = new ResourceConfigList();
        // 待清除的信息为空，直接返回结果资源集合
        if (cleaningResourceInfos == null
                || cleaningResourceInfos.size() == 0) {
            return resultResourceConfigs;
        }
        // 资源配置信息内的资源ID列表
        List<String> idList = new ArrayList<String>();
        // 循环遍历所有的资源配置信息
        for (int i = 0, size = cleaningResourceInfos.size(); i < size; i++) {
            // 当前资源配置
            ResourceConfig config = cleaningResourceInfos.get(i);
            // 获取资源配置内的资源ID
            String resourceID = config.getConfigID();
            // config 中是否设置了ID
            if (resourceID != null) {
                // Because an ID is only recorded after its config is in the result,
                // findResourceConfigByID finds the earlier config here.
                if (idList.contains(resourceID)) {
                    // 重复信息,根据优先级,处理资源Resource信息
                    // 先查找之前出现的资源信息
                    ResourceConfig existConfig = resultResourceConfigs
                            .findResourceConfigByID(resourceID);
                    // 如果没设置之前资源配置的优先级，默认为最高级
                    if (existConfig.getPri() == null) {
                        // A missing priority is written back onto the config object itself as
                        // High, so the input configurations are changed.
                        existConfig.setPri(ResourceConfigPri.High);
                    }
                    // 如果没设置当前资源配置的优先级，默认为最高级
                    if (config.getPri() == null) {
                        config.setPri(ResourceConfigPri.High);
                    }
                    // 先比较优先级，如果优先级相同
                    if (existConfig.getPri().equals(config.getPri())) {
                        // 记录应用日志，（重复配置）
                        String logInfo = "repeated  config for resource  "
                                + resourceID;
                        logger.warn(logInfo);
                    } else {// 根据优先级获取优先级高的配置（之前存在 和之后遇到的）
                        // 删除之前已经配置的信息
                        resultResourceConfigs.remove(existConfig);
                        // 之前的配置为高优先级时保留之前的，否则取当前的
                        ResourceConfig validConfig = selectByPriority(
                                existConfig, config);
                        // 加入有效资源配置集合
                        resultResourceConfigs.add(validConfig);
                    }
                    // 向idList集合中添加
                    idList.add(resourceID);
                    // 处理完毕了
                    continue;
                }
                // 向idList集合中添加
                idList.add(resourceID);
                // 向结果中添加配置信息
                resultResourceConfigs.add(config);
            }
        }
        return resultResourceConfigs;
    }

    protected void processUrlInherit(ResourceConfigList processedConfigList) {
        if (processedConfigList == null || processedConfigList.size() == 0) {
            return;
        }
        // 已处理过继承的配置ID
        Set<String> processedConfig = new HashSet<String>();
        // 查找所有配置的父类，并获取父类的信息。。。
        for (int size = processedConfigList.size(), i = 0; i < size; i++) {
            ResourceConfig config = processedConfigList.get(i);
            String parentName = config.getParent();
            if (parentName != null && !processedConfig.contains(config.getConfigID())) {// 存在父类配置
                inheritUrlTemplates(parentName, config, processedConfigList,
                        processedConfig);
                // Marks the config as done even when its parent was not found, since
                // inheritUrlTemplates returns before marking in that case.
                processedConfig.add(config.getConfigID());
            }
        }
    }

    private void inheritUrlTemplates(String parentName,
            ResourceConfig currentConfig, ResourceConfigList resourceList,
            Set<String> processedConfig) {
        ResourceConfig parentConfig = resourceList
                .findResourceConfigByID(parentName);
        // A parent ID with no matching config leaves the child's templates untouched, including
        // any unexpanded placeholder.
        if (parentConfig == null) {
            return;
        }
        // Marking the current config before recursing stops cycles. If A names B as parent and B
        // names A, then A is marked, B is resolved, and recursion stops at A.
        processedConfig.add(currentConfig.getConfigID());
        // The parent's own chain is resolved first, so the child copies templates the parent has
        // already expanded.
        if (parentConfig.getParent() != null && !processedConfig.contains(parentName)) {
            inheritUrlTemplates(parentConfig.getParent(), parentConfig,
                    resourceList, processedConfig);
        }

        List<String> urlTemplates = currentConfig.getUrlTemplates();
        List<String> newUrlTemplates = new ArrayList<String>();
        if (urlTemplates != null) {
            for (String urlTemplate : urlTemplates) {
                // Null templates are dropped from the new list.
                if (urlTemplate == null) {

                } else if (urlTemplate.indexOf("$parentTemplate") != -1) {
                    List<String> parentUrlTemplates = parentConfig
                            .getUrlTemplates();
                    // When the parent has no templates, the placeholder template is dropped with a
                    // warning.
                    if (parentUrlTemplates == null) {
                        logger.warn(resourceManager
                                .getMessage(
                                        "ResourceManager.UrlTemplate.null",
                                        parentName));
                        continue;
                    }
                    for (String parentUrl : parentUrlTemplates) {
                        String newUrlTemplate = urlTemplate.replace(
                                "$parentTemplate", parentUrl);
                        newUrlTemplates.add(newUrlTemplate);
                    }
                    continue;
                } else {
                    newUrlTemplates.add(urlTemplate);
                }
            }
        }
        // Always replaces the list, so a config whose templates were null ends up with an empty
        // list.
        currentConfig.setUrlTemplates(newUrlTemplates);
    }

    private ResourceConfig selectByPriority(ResourceConfig existConfig,
            ResourceConfig config) {
        // The earlier config wins only when it is High; otherwise the later one is taken, whatever
        // its priority.
        if (existConfig.getPri().equals(ResourceConfigPri.High)) {
            return existConfig;
        }
        return config;
    }

    public void addResourceFinder(ResourceFinder resourceFinder) {
        // Each added finder triggers a full reload, which calls loadResource on every finder
        // again.
        resourceFinders.add(resourceFinder);
        List<ResourceFinder> resourceFinderList = new ArrayList<ResourceFinder>();
        resourceFinderList.addAll(resourceFinders);
        loadResources(resourceFinderList);
    }
}
