/*
 * Turns remote service descriptions into portal registration records. record2metadata maps a CSW
 * GetRecordById XML reply onto a blank metadata model. buildServiceInfo then overwrites that
 * model's title, link and file ID from the service's JSON description, adds map entries through
 * viewermap2mapInfo and, for REALSPACE services, adds scene entries fetched by buildScene and
 * converted by scene2ServiceScene. The getInstance* and getInstanceCSWMetadata helpers fetch over
 * HTTP the JSON instance list and the CSW record that feed these builders. getInstanceCSWMetadata
 * derives the record id from the instance name's hashCode, the same rule buildServiceInfo uses for
 * the metadata file ID, so the requested record and the stored ID line up.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.csw.MetadataTool;
import com.torrerio.services.metadata.smmd2007.DataIdent;
import com.torrerio.services.metadata.smmd2007.GeoBndBox;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.security.User;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 服务注册工具类
 *
 */
public class ServiceRegisterTools {


    /**
     * Holds static helpers only, so no instances are created.
     */
    private ServiceRegisterTools() {
    }


    /**
     * 解析响应结果
     *
     * @param resultXml
     * @return
     */
    public static Metadata record2metadata(String resultXml) {
        // 创建一个空的metadata对象
        Metadata metadata = MetadataTool.loadSmmdModel();
        // Null or empty XML skips parsing and returns the blank model exactly as it was loaded.
        if (StringUtils.isEmpty(resultXml)) {
            return metadata;
        }
        // 解析返回结果
        Document responseDoc = XMLTool.parseForDocType(resultXml, false);
        Node responseNode = XMLTool.getChildNode(responseDoc, "csw:GetRecordByIdResponse");
        // The reply may carry the record under either of two element names, so both are probed;
        // SummaryRecordType wins when both are present.
        Node simpleRecordNode = XMLTool.getChildNode(responseNode, "csw:SummaryRecordType");
        Node summaryRecordNode = XMLTool.getChildNode(responseNode, "csw:SummaryRecord");
        if (simpleRecordNode == null && summaryRecordNode == null) {
            // 都未获取到元数据，就返回空的metadata
            return metadata;
        }
        // 取其中一种元素封装
        Node recordNode = simpleRecordNode != null ? simpleRecordNode : summaryRecordNode;
        // 定义一些变量防止反复调用
        DataIdent dataIdent = metadata.getDataIdInfo().getDataIdent();
        // The box is filled in place, so the loaded blank model must already hold every nested
        // object along this chain.
        GeoBndBox geoBndBox = metadata.getDataIdInfo().getDataIdent().getDataExt().getGeoEle().getGeoBndBox();


        // 封装要素范围
        Node boundingBoxNode = XMLTool.getChildNode(recordNode, "ows:BoundingBox");
        // parseBoundingBox returns null only when the BoundingBox element is absent.
        Rectangle2D boundingBox = parseBoundingBox(boundingBoxNode);
        if (boundingBox != null) {
            // 封装metadata的经纬度矩阵信息
            geoBndBox.setEastBL(boundingBox.getRight());
            geoBndBox.setWestBL(boundingBox.getLeft());
            geoBndBox.setNorthBL(boundingBox.getTop());
            geoBndBox.setSouthBL(boundingBox.getBottom());
        } else {
            // With no bounding box, all four edges are set to zero, giving a degenerate box at 0,0
            // rather than whatever the blank model held.
            geoBndBox.setEastBL(0.0);
            geoBndBox.setWestBL(0.0);
            geoBndBox.setNorthBL(0.0);
            geoBndBox.setSouthBL(0.0);
        }

        // 封装metadata的ID信息
        metadata.setMdFileID(getChildText(recordNode, "dc:identifier"));
        // 封装metadata的批注信息
        String title = getChildText(recordNode, "dc:title");
        // The title is the only descriptive text taken from the record, and it is also copied into
        // keyword, abstract and purpose below; getChildText yields null for a missing element, so
        // these fields can end up null.
        dataIdent.getIdCitation().setResTitle(title);

        // 封装metadata的时间信息
        metadata.setMdDateSt(getChildText(recordNode, "dct:modified"));
        // 封装metadata的关键词
        dataIdent.setKeyword(title);
        // 封装metadata的摘要信息
        dataIdent.setIdAbs(title);
        // 设置metadata的用途描述信息
        dataIdent.setIdPurp(title);
        // 设置metadata的数据类型信息
        dataIdent.setResType(getChildText(recordNode, "dc:type"));
        // 封装metadata的关联信息
        Node relationNode = XMLTool.getChildNode(recordNode, "dc:relation");
        // dc:relation is preferred and dc:linkPage is the fallback; if neither exists, the linkage
        // keeps the model's default.
        if (relationNode == null) {
            relationNode = XMLTool.getChildNode(recordNode, "dc:linkPage");
        }
        if (relationNode != null) {
            metadata.getDistInfo().getOnLineSrc().setLinkage(relationNode.getTextContent());
        }
        return metadata;
    }

    /**
     * 获取bbox对角线坐标
     *
     * @param boundingBoxNode
     * @return
     */
    private static Rectangle2D parseBoundingBox(Node boundingBoxNode) {
        if (boundingBoxNode == null) {
            return null;
        }
        Rectangle2D d = new Rectangle2D();

        // 获取bbox下界
        Node lowerCornerNode = XMLTool.getChildNode(boundingBoxNode, "ows:LowerCorner");
        // Each corner is a space-separated pair where index 0 is horizontal and index 1 is
        // vertical, e.g. LowerCorner "100.5 20.25" gives left=100.5 and bottom=20.25; a
        // non-numeric token makes Double.valueOf throw NumberFormatException out of
        // record2metadata.
        d.setLeft(Double.valueOf(lowerCornerNode.getTextContent().split(" ")[0]));
        d.setBottom(Double.valueOf(lowerCornerNode.getTextContent().split(" ")[1]));
        // 获取bbox上界
        Node upperCornerNode = XMLTool.getChildNode(boundingBoxNode, "ows:UpperCorner");
        // UpperCorner supplies right and top the same way, e.g. "110 30" gives right=110.0 and
        // top=30.0.
        d.setRight(Double.valueOf(upperCornerNode.getTextContent().split(" ")[0]));
        d.setTop(Double.valueOf(upperCornerNode.getTextContent().split(" ")[1]));


        return d;
    }

    /**
     * Returns the text content of the named child, or null when no such child exists.
     */
    private static String getChildText(Node parent, String name) {
        Node child = XMLTool.getChildNode(parent, name);
        return child != null ? child.getTextContent() : null;
    }

    /**
     * viewermap 转 mapInfo
     *
     * @param viewerMaps
     * @return
     */
    public static List<MapInfo> viewermap2mapInfo(List<ViewerMap> viewerMaps) {
        // Null or empty input returns null rather than an empty list, so buildServiceInfo may pass
        // null to setMapInfos.
        if (CollectionUtils.isEmpty(viewerMaps)) {
            return null;
        }
        List<MapInfo> infos = new ArrayList<>();
        for (ViewerMap viewerMap : viewerMaps) {
            MapInfo mapInfo = new MapInfo();
            mapInfo.setMapTitle(viewerMap.getTitle());
            List<Layer> layers = viewerMap.getLayers();
            if (CollectionUtils.isNotEmpty(layers)) {
                // Only the first layer's URL becomes the map URL; a map with no layers keeps a
                // null URL.
                mapInfo.setMapUrl(layers.get(0).getUrl());
            }
            mapInfo.setMapThumbnail(viewerMap.getThumbnail());
            infos.add(mapInfo);
        }
        return infos;
    }

    /**
     * 创建服务信息封装到ServiceInfo
     *
     * @param xmlString
     * @param url
     * @param currentJsonObj
     * @param authorizeSetting
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static ServiceInfo buildServiceInfo(String xmlString, String url, JSONObject currentJsonObj, List<IportalAuthorizeEntity> authorizeSetting, User user, List<String> tags) throws ClientProtocolException, IOException {

        // user and currentJsonObj are dereferenced without checks, so callers must pass both
        // non-null.
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setUserName(user.name);
        serviceInfo.setIsBatch(true);
        serviceInfo.setCreateTime(System.currentTimeMillis());
        serviceInfo.setUpdateTime(System.currentTimeMillis());
        // This list is replaced near the end by the result of addDefaultPermission.
        serviceInfo.authorizeSetting = authorizeSetting;
        // The XML is parsed first so the JSON values below can overwrite the title, link and file
        // ID taken from it.
        Metadata metadata = ServiceRegisterTools.record2metadata(xmlString);
        //服务别名
        String name = currentJsonObj.getString("name");
        //服务地址
        String serviceAddress = currentJsonObj.getString("url");
        //服务类型
        String componentType = currentJsonObj.getString("componentType");
        String interfaceType = currentJsonObj.getString("interfaceType");
        //给别名重新赋值
        metadata.getDistInfo().getOnLineSrc().setLinkage(serviceAddress);
        metadata.getDataIdInfo().getDataIdent().getIdCitation().setResTitle(name);
        // The file ID is the decimal hashCode of the name, e.g. "abc" gives "96354";
        // getInstanceCSWMetadata requests the CSW record with the same value.
        metadata.setMdFileID(Integer.toString(name.hashCode()));
        serviceInfo.setMetadata(metadata);

        //直接解析map 获得地图服务
        List<ViewerMap> maps = LayerAnalyzerUtils.buildMap(currentJsonObj, null);
        List<MapInfo> mapInfos = ServiceRegisterTools.viewermap2mapInfo(maps);
        serviceInfo.setMapInfos(mapInfos);

        // The component and interface types go to the analyser as a two-element array, and its
        // result selects the scene branch below.
        SourceType sourceType = IServerSourceTypeAnalyzerImpl.getAnalyzer().analyse(new Object[]{componentType, interfaceType});
        serviceInfo.setType(sourceType);
        //如果 场景集服务 单独处理
        if (SourceType.REALSPACE.equals(sourceType)) {
            // buildScene returns null unless componentType names the realspace implementation
            // class, and scene2ServiceScene turns null or empty into null, so scenes can stay null
            // even for REALSPACE.
            List<SceneInfo> sceneInfos = ServiceRegisterTools.buildScene(currentJsonObj);
            serviceInfo.scenes = ServiceRegisterTools.scene2ServiceScene(sceneInfos);

        }

        // A null or empty tag list leaves tags as the new ServiceInfo holds them.
        if(CollectionUtils.isNotEmpty(tags)) {
            serviceInfo.setTags(tags);
        }

        Integer credentialId = currentJsonObj.getInteger("credentialId");
        // Only a positive credentialId is stored; a missing, zero or negative value is ignored.
        if (credentialId != null && credentialId > 0) {
            serviceInfo.credentialId = credentialId;
        }
        // Default permissions for the user are merged after every other field is set, replacing
        // the list assigned at the start.
        serviceInfo.authorizeSetting = IportalPermissionUtils.addDefaultPermission(serviceInfo.authorizeSetting, user.name);
        serviceInfo.setEnable(true);
        serviceInfo.setResTitle(name);
        serviceInfo.setLinkPage(serviceAddress);
        return serviceInfo;
    }

    /**
     * 根据实例名字获取某个实例的具体实例信息
     *
     * @param url
     * @param instanceId
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static JSONObject getInstanceJSONObject(String url, String instanceId, String token) throws ClientProtocolException, IOException {
        // When the token is not blank it becomes the only query parameter, e.g. url "X" with token
        // "T" fetches "X.json?token=T"; otherwise "X.json" is fetched.
        String instances = UrlTool.getPermitServiceInstance(url + ".json" + (StringUtils.isNotBlank(token) ? "?token=" + token : ""), null);
        return ServiceRegisterTools.getSingleInstance(instances, instanceId);

    }

    /**
     * 根据实例名字，获取实例的实例名，实例id,目标实例json格式字符串
     *
     * @param instancesStr
     * @param instanceId
     * @return
     */
    public static JSONObject getSingleInstance(String instancesStr, String instanceId) {
        // Matching is on the "name" field and the first match wins; a null or empty listing, or no
        // match, gives null.
        JSONArray instances = JSONArray.parseArray(instancesStr);
        if (CollectionUtils.isNotEmpty(instances)) {
            for (int i = 0; i < instances.size(); ++i) {
                JSONObject instance = instances.getJSONObject(i);
                if (instance.getString("name").equals(instanceId)) {
                    return instance;
                }
            }
        }
        return null;
    }

    /**
     * 获取实例信息
     *
     * @param url
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static JSONObject getInstanceJSONObject(String url) throws ClientProtocolException, IOException {
        String jsonString = null;
        JSONObject instance = null;
        // Returns the first instance in the listing, or null when the listing is empty; no token
        // is sent.
        jsonString = UrlTool.getPermitServiceInstance(url + ".json", null);
        JSONArray instances = JSONArray.parseArray(jsonString);
        if (CollectionUtils.isNotEmpty(instances)) {
            instance = instances.getJSONObject(0);
        }
        return instance;
    }

    /**
     * 创建服务元数据信息
     *
     * @param url
     * @param instanceName
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static String getInstanceCSWMetadata(String url, String instanceName) throws ClientProtocolException, IOException {
        // 构造元数据uuid(与csw中的一致,服务id)
        String instanceUuid = Integer.toString(instanceName.hashCode());
        // 构造metadata查询url
        String requestParam = ".csw?SERVICE=CSW&REQUEST=GetRecordById&VERSION=2.0.2&id=";
        // For instanceName "abc" and base U this requests
        // U.csw?SERVICE=CSW&REQUEST=GetRecordById&VERSION=2.0.2&id=96354, whose XML reply is what
        // record2metadata parses.
        String requestUrl = url + requestParam + instanceUuid;
        return UrlTool.getResourceByUrl(requestUrl, null);
    }

    /**
     * 构建场景
     *
     * @param task
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static List<SceneInfo> buildScene(JSONObject task) throws ClientProtocolException, IOException {
        if (task == null) {
            return null;
        }
        // Only this exact component class yields a list, possibly empty; every other type, like a
        // null task, returns null.
        if ("com.torrerio.services.components.impl.RealspaceImpl".equals(task.getString("componentType"))) {
            List<SceneInfo> infos = new ArrayList<>();
            String url = (String) task.get("url");
            String token = (String) task.get("token");
            String scnesJson = null;
            // The token is added to, or replaces one already on, the scenes listing URL before the
            // fetch.
            scnesJson = UrlTool.getResourceByUrl(UrlTool.addOrUpdateUrlParam(url + "/realspace/scenes.json", "token", token), null);
            JSONArray scenes = JSONArray.parseArray(scnesJson);
            if (CollectionUtils.isNotEmpty(scenes)) {
                for (int i = 0; i < scenes.size(); ++i) {
                    JSONObject scene = scenes.getJSONObject(i);
                    SceneInfo sceneInfo = new SceneInfo();
                    sceneInfo.name = scene.getString("name");
                    // Each scene's "path" becomes its URL, and both timestamps below use the fetch
                    // time.
                    sceneInfo.url = scene.getString("path");
                    sceneInfo.createTime = System.currentTimeMillis();
                    sceneInfo.updateTime = System.currentTimeMillis();
                    infos.add(sceneInfo);
                }
            }
            return infos;
        }
        return null;
    }

    /**
     * scene 转 servercescene
     * @param sceneInfos
     * @return
     */
    public static List<ServiceSceneInfo> scene2ServiceScene(List<SceneInfo> sceneInfos) {
        // Null or empty input returns null; only name and URL are carried across.
        if (CollectionUtils.isEmpty(sceneInfos)) {
            return null;
        }
        List<ServiceSceneInfo> rts = new ArrayList<>();
        for (SceneInfo sceneInfo : sceneInfos) {
            ServiceSceneInfo serviceSceneInfo = new ServiceSceneInfo();
            serviceSceneInfo.sceneName = sceneInfo.name;
            serviceSceneInfo.sceneUrl = sceneInfo.url;
            rts.add(serviceSceneInfo);
        }
        return rts;
    }

}
