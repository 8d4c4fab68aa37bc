/*
 * Builds a flat list of child resources under a root path by sending internal GET requests through
 * a Restlet router and recursing into each child reported. reload walks the tree from
 * rootResourcePath and replaces the cached list; getChildResourceInfoByID searches that list by
 * name, reloading first when realtime is set. Both are synchronized on the instance, so a reload
 * and a lookup never overlap. A failed subtree is dropped, while a failure at the root leaves the
 * cache null.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 描述资源实例之间的树型结构。
 *
 */
public class ResourceInstanceTree {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(ResourceInstanceTree.class);
    private ResourceManager resourceManager = new ResourceManager("resource/rest");
    /**
     * 子资源名称匹配方式为包含
     */
    public static final int CONTAIN = 1;
    /**
     * 子资源名称匹配方式为相等
     */
    public static final int EQUALS = 2;
    
    /**
     * False by default; when true, every lookup performs a full tree walk before searching.
     */
    private boolean realtime;

    /**
     * 是否实时加载子资源，默认不实时
     * @return 是否实时加载子资源
     */
    public boolean isRealtime() {
        return realtime;
    }

    /**
     * 是否实时加载子资源
     * @param realtime boolean
     */
    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }
    
    /**
     * Empty until reload runs; it becomes null after a failed root fetch, and lookups then return
     * null.
     */
    private List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();
    
    private Restlet router;
    private String rootResourcePath;

    /**
     * 构造资源实例树
     * @param rootResourcePath String
     * @param router Restlet 路由器
     */
    public ResourceInstanceTree(String rootResourcePath, Restlet router) {
        this.rootResourcePath = rootResourcePath;
        this.router = router;
    }

    /**
     * 加载子资源信息
     */
    public synchronized void reload() {
        // Both checks run on each reload because the constructor accepts nulls.
        if (rootResourcePath == null) {
            throw new IllegalStateException(
                    resourceManager.getMessage("ResourceInstanceTree.reload.argument.rootResourcePath.null"));
        }
        if (router == null) {
            throw new IllegalStateException(resourceManager.getMessage("ResourceInstanceTree.reload.argument.router.null"));
        }
        childResourceInfos = fetchChildResourceInfos(rootResourcePath);
    }

    /**
     * 根据 ID 获取子资源信息。
     * 当 isRealtime() 为 true 时，本函数会调用 reload() 刷新子资源信息。
     * @param resourceName 资源名称
     * @param matchMode 匹配模式，包含和相等两种
     * @return 所有匹配的子资源信息组成的数组。
     * @see #CONTAIN
     * @see #EQUALS
     */
    public synchronized ChildResourceInfo[] getChildResourceInfoByID(String resourceName, int matchMode) {
        if (realtime) {
            reload();
        }
        // Returns null, not an empty array, when nothing is cached, but an empty array when
        // entries exist and none match.
        if (childResourceInfos == null || childResourceInfos.size() == 0) {
            return null;
        }
        List<ChildResourceInfo> infos = new ArrayList<ChildResourceInfo>();
        for (ChildResourceInfo childResourceInfo : childResourceInfos) {
            if (childResourceInfo == null || childResourceInfo.name == null) {
                continue;
            }
            // Any matchMode other than CONTAIN or EQUALS matches nothing and gives an empty array.
            if (matchMode == CONTAIN) {
                if (childResourceInfo.name.contains(resourceName)) {
                    infos.add(childResourceInfo);
                }
            } else if (matchMode == EQUALS) {
                if (childResourceInfo.name.equals(resourceName)) {
                    infos.add(childResourceInfo);
                }
            }
        }
        
        return infos.toArray(new ChildResourceInfo[infos.size()]);
    }

    /**
     * 构造获取子资源信息请求
     * @param parentResourcePath 父资源路径
     * @return Request
     */
    private Request buildChildInfoRequest(String parentResourcePath) {
        // Example: "maps/World" becomes "maps/World.json?returnChildResourceInfos=true", resolved
        // against rootResourcePath as the base reference.
        String url = parentResourcePath + ".json?returnChildResourceInfos=true";
        Reference ref = new Reference(url);
        ref.setBaseRef(rootResourcePath);
        return new Request(Method.GET, ref);
    }

    /**
     * 递归获取某资源下的所有子资源信息。
     * @param parentResourcePath 父资源名称
     * @return 子资源信息列表，失败时返回null。
     */
    @SuppressWarnings("resource")
    private List<ChildResourceInfo> fetchChildResourceInfos(String parentResourcePath) {
        List<ChildResourceInfo> tmpList = null;
        Request request = buildChildInfoRequest(parentResourcePath);

        Response response = new Response(request);

        try {
            // An exception raised while routing is logged, and this subtree becomes null.
            router.handle(request, response);
        } catch (Exception e) {
            String msg = resourceManager.getMessage("ResourceInstanceTree.getChildResourceInfos.handleRequest.failed",
                    parentResourcePath);
            msg = Tool.getExceptionMsg(msg, e);
            logger.warn(msg);
            return null;
        }

        Status status = response.getStatus();
        // Only 200 OK is accepted; any other status, other 2xx codes included, drops this subtree.
        if (status == null || !status.equals(Status.SUCCESS_OK)) {
            return null;
        }

        try {
            // No entity means a leaf and gives an empty list, unlike an empty text body, which
            // gives null.
            if (!response.isEntityAvailable()) {
                tmpList = new ArrayList<ChildResourceInfo>();
                return tmpList;
            }
            String result = response.getEntityAsText();
            if (result == null || result.equals("")) {
                return null;
            }

            JsonDecoder decoder = new JsonDecoder();

            // The body must be a JSON array of ChildResourceInfo; a JSONException is logged below
            // and yields null.
            ChildResourceInfo[] retInfos = (ChildResourceInfo[]) decoder.toArray(result, ChildResourceInfo.class);

            tmpList = new ArrayList<ChildResourceInfo>();
            if (retInfos.length == 0) {
                return tmpList;
            }

            for (ChildResourceInfo childResourceInfo : retInfos) {
                // Entries without a name or path are neither kept nor recursed into.
                if (childResourceInfo == null || childResourceInfo.name == null || childResourceInfo.path == null) {
                    continue;
                }

                tmpList.add(childResourceInfo);

                // Example: path "/root/maps/World.json" gives parentPathNew "/root/maps" and
                // maybeId "World", so the next request is for "/root/maps/World". A path without
                // '/' throws here and is caught below, discarding this level's whole list.
                String maybeIdPath = childResourceInfo.path;
                int lastDotPos = maybeIdPath.lastIndexOf('/');
                String maybeId = maybeIdPath.substring(lastDotPos + 1);
                String parentPathNew = maybeIdPath.substring(0, lastDotPos);
                // 去除可能存在的扩展名
                maybeId = maybeId.indexOf('.') != -1 ? maybeId.substring(0, maybeId.lastIndexOf('.')) : maybeId;

                // Descendants are appended right after their parent, giving depth-first order; a
                // subtree that returns null is skipped without failing this level.
                List<ChildResourceInfo> sublist = fetchChildResourceInfos(parentPathNew + "/" + maybeId);
                if (sublist != null) {
                    for (ChildResourceInfo childResourceInfoSub : sublist) {
                        if (childResourceInfoSub == null || childResourceInfoSub.name == null
                                || childResourceInfoSub.path == null) {
                            continue;
                        }
                        tmpList.add(childResourceInfoSub);
                    }
                }

            }

        } catch (JSONException e) {
            String msg = resourceManager.getMessage("ResourceInstanceTree.getChildResourceInfos.createJsonArray.failed");
            msg = Tool.getExceptionMsg(msg, e);
            logger.warn(msg);
            tmpList = null;
        } catch (Exception e) {
            // Any other failure, such as a bad path, is logged with the parent path and yields
            // null.
            logger.warn("Failed to fetch child resource infos of " + parentResourcePath, e);
            tmpList = null;
        }

        return tmpList;
    }
}
