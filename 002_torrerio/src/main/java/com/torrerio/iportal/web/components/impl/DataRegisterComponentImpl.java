/*
 * Registers external data stores on a hosted monitor node through its manager REST API and keeps a
 * local row linking each data item to that node and to the remote datastore id. Registration posts
 * a DataStoreSetting to the traditional hosted node, then saves the data item and a
 * DataRegistrationInfo row. The read methods look that row up by data id, resolve the node, and
 * build GET URLs from its address. Unregistering sends a DELETE when the node can still be
 * resolved and then removes the local row. All remote calls share one RemoteIserverMessenger, and
 * failures surface as HttpException with localized messages.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataRegistrationInfo;
import com.torrerio.iportal.web.commontypes.DatasetInfo;
import com.torrerio.iportal.web.commontypes.RegisterDataMetaInfo;
import com.torrerio.iportal.web.commontypes.RegisterDataQueryParam;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.commontypes.SpatialDataStoreInfo;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataRegisterComponent;
import com.torrerio.iportal.web.dao.DataRegistrationDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.config.DataStoreSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.TypedResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dataRegisterComponent")
public class DataRegisterComponentImpl implements DataRegisterComponent {

    /**
     * Resolves the localized message text for every HttpException thrown in this class.
     */
    private static final TypedResourceManager<IPortalResource> resourceManager =
            new TypedResourceManager<IPortalResource>(IPortalResource.class);

    /**
     * Turns file names into a spelled form so that generated store ids can be limited to ASCII
     * letters, digits and underscores.
     */
    private static final ChineseSpelling chineseSpelling = new ChineseSpelling();

    /**
     * Put after a manager resource path and followed by the node's managerToken, so each manager
     * request asks for JSON and authenticates with that token.
     */
    private static final String jsonTokenSuffix = ".json?token=";
    private static final String datastoresPath = "/manager/datastores";

    @Autowired
    private DataItemComponent dataItemComponent;
    @Autowired
    private DataRegistrationDao dataRegistrationDao;

    /**
     * One messenger serves every request of this service; the HTTP method is passed on each call.
     */
    private RemoteIserverMessenger messenger = new RemoteIserverMessenger();

    @Override
    public Object getSimpleDataInfo(RegisterDataQueryParam queryParam) {
        DataRegistrationInfo registrationInfo = dataRegistrationDao.selectDataRegistrationByDataId(queryParam.getId());
        // The node is resolved from the id saved at registration time; if it no longer resolves,
        // the request fails with 400 before any remote call.
        MonitorNodeInfo monitorNodeInfoById = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoById(registrationInfo.getMonitorNodeId());
        if (null == monitorNodeInfoById) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_NO_HOSTED_SERVER_TO_REGISTER_DATA, queryParam.getType()));
        }
        StringBuilder builder = new StringBuilder();
        // Example: for a non-HDFS type the URL is address + "/manager/datastores/" + datastoreId +
        // ".json?token=" + token; for HDFS with dataset "a b" it becomes
        // ".../<datastoreId>/a%20b/simpledata.json?token=...".
        builder.append(monitorNodeInfoById.address).append(datastoresPath).append("/").append(registrationInfo.getDatastoreId());
        if (DataItem.DataItemType.HDFS.name().equals(queryParam.getType())) {
            builder.append("/").append(encodePathSegment(queryParam.getDataSetName())).append("/simpledata");
        }
        builder.append(jsonTokenSuffix).append(monitorNodeInfoById.managerToken);
        RemoteIserverResponseInfo promise = messenger.execute(builder.toString(), null, "GET");
        // Only 200 counts as success, and the raw response body is returned without parsing.
        if (promise.getStatusCode() == 200) {
            return promise.getResponseEntity();
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_TO_LOAD_DATA_INFO, queryParam.getType()));
        }
    }

    @Override
    public boolean registerDataItem(DataItem dataItem) {
        // New registrations always go to the traditional hosted node; without one, nothing is sent
        // and the request fails with 400.
        final MonitorNodeInfo traditionalHostedMonitorNode = MonitorNodesInfoUtils.getInstance().getTraditionalHostedMonitorNode();
        if (null == traditionalHostedMonitorNode) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_NO_HOSTED_SERVER_TO_REGISTER_DATA, dataItem.type));
        }

        // Building the setting can throw a 400 for an illegal store id before any remote call is
        // made.
        DataStoreSetting dataStoreSetting = buildDataStoreSetting(dataItem);
        String requestUrl = traditionalHostedMonitorNode.address + datastoresPath + jsonTokenSuffix + traditionalHostedMonitorNode.managerToken;
        RemoteIserverResponseInfo promise = messenger.execute(requestUrl, dataStoreSetting, "POST");

        // 201 Created is the only success code; the node reports the new datastore id under
        // "newResourceID", and that id is stored locally for later lookups.
        if (promise.getStatusCode() == 201) {
            JSONObject obj = JSON.parseObject(promise.getResponseEntity());
            String datastorageId = obj.getString("newResourceID");
            // 注册完成后 默认 状态 为 ok
            dataItem.status = StoredItemInfo.Status.OK;
            // 新注册的数据，默认不被发布为服务
            dataItem.serviceStatus = DataItem.ServiceStatus.DOES_NOT_INVOLVE;
            // Adds the default permissions for the owning user to the item's existing
            // authorization settings.
            dataItem.authorizeSetting = IportalPermissionUtils.addDataDefaultPermission(dataItem.authorizeSetting, dataItem.userName);
            dataItem.storageId = "storageId";
            dataItem.createTime = System.currentTimeMillis();
            dataItem.lastModfiedTime = System.currentTimeMillis();
            // The item is persisted before the registration row, and that row refers to it by
            // dataItem.id.
            dataItemComponent.addDataItem(dataItem);
            DataRegistrationInfo dataRegistrationInfo = new DataRegistrationInfo();
            dataRegistrationInfo.setDataId(dataItem.id);
            dataRegistrationInfo.setMonitorNodeId(traditionalHostedMonitorNode.id);
            dataRegistrationInfo.setDatastoreId(datastorageId);
            dataRegistrationDao.insertDataRegistration(dataRegistrationInfo);
            return true;
        }
        // A 500 from the node is reported as a connection timeout and any other non-201 status as
        // a generic registration failure; both return 400 to the client.
        if (promise.getStatusCode() == 500) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.CONNECTION_TIMEOUT, dataItem.type));
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_TO_REGISTER_DATA, dataItem.type));
        }
    }

    /**
     * Precondition: dataItem.dataMetaInfo must be a RegisterDataMetaInfo, or the cast throws
     * ClassCastException.
     */
    private DataStoreSetting buildDataStoreSetting(DataItem dataItem) {
        DataStoreSetting dataStoreSetting = new DataStoreSetting();
        dataStoreSetting.id = buildStoreId(dataItem.fileName);
        dataStoreSetting.dataStoreInfo = ((RegisterDataMetaInfo) dataItem.dataMetaInfo).getDataStoreInfo();
        if (dataStoreSetting.dataStoreInfo instanceof SpatialDataStoreInfo) {
            SpatialDataStoreInfo spatialDataStoreInfo = (SpatialDataStoreInfo) dataStoreSetting.dataStoreInfo;
            // A spatial store stays editable only if the request asked for it and the current
            // Shiro subject exists and has the ADMIN role; in every other case editable is set to
            // false.
            spatialDataStoreInfo.editable =
                    spatialDataStoreInfo.editable && null!=ThreadContext.getSubject() && ThreadContext.getSubject().hasRole("ADMIN");
            dataStoreSetting.dataStoreInfo = spatialDataStoreInfo;
        }
        return dataStoreSetting;
    }

    private String buildStoreId(String fileName) {
        // An opening parenthesis becomes an underscore, a closing one is dropped, and a timestamp
        // makes the id distinct, e.g. a spelled name "road(2)" becomes "road_2_" followed by the
        // current milliseconds.
        String storeId = chineseSpelling.getSpelling(fileName).replaceAll("\\(", "\\_").replaceAll("\\)", "") +
                "_" + System.currentTimeMillis();
        // Any character other than a letter, digit or underscore, such as a space, dot or hyphen
        // left after spelling, rejects the request with 400 naming the "name" parameter.
        if (!storeId.matches("^[0-9a-zA-Z_]+$")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_CONTAINS_ILLEGAL_CHAR, "name"));
        }
        return storeId;
    }

    @Override
    public boolean unRegisterData(int dataId) {
        // A missing registration or unresolvable node skips the remote DELETE. The DELETE response
        // is not checked and the local row is deleted in every case, so the return value reflects
        // only the local deletion.
        DataRegistrationInfo registrationInfo = getDataRegistrationInfo(dataId);
        MonitorNodeInfo monitorNodeInfoById = (null == registrationInfo) ? null : MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoById(registrationInfo.getMonitorNodeId());
        if (null != monitorNodeInfoById) {
            String requestUrl = monitorNodeInfoById.address + datastoresPath + "/" + registrationInfo.getDatastoreId() + jsonTokenSuffix + monitorNodeInfoById.managerToken;
            messenger.execute(requestUrl, null, "DELETE");
        }
        return deleteDataRegistration(dataId);
    }

    @Override
    public List<DatasetInfo> getDatasets(RegisterDataQueryParam registerDataQueryParam) {
        // Unlike getSimpleDataInfo, an unresolvable node or any non-200 response gives an empty
        // list rather than an error.
        DataRegistrationInfo registrationInfoDao = dataRegistrationDao.selectDataRegistrationByDataId(registerDataQueryParam.getId());
        MonitorNodeInfo monitorNodeInfoById = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoById(registrationInfoDao.getMonitorNodeId());
        if (null == monitorNodeInfoById) {
            return Collections.emptyList();
        }
        String requestUrl = monitorNodeInfoById.address + datastoresPath + "/" + registrationInfoDao.getDatastoreId() + jsonTokenSuffix + monitorNodeInfoById.managerToken;
        RemoteIserverResponseInfo promise = messenger.execute(requestUrl, null, "GET");
        if (promise.getStatusCode() == 200) {
            // The datastore JSON must hold a "datasets" array; it is serialized again and bound to
            // a list of DatasetInfo.
            JSONObject jsonObject = JSON.parseObject(promise.getResponseEntity());
            return JSON.parseArray(jsonObject.getJSONArray("datasets").toJSONString(), DatasetInfo.class);
        }
        return Collections.emptyList();
    }

    @Override
    public DatasetInfo getDataset(RegisterDataQueryParam queryParam) {
        String datasetUrl = getDatasetUrl(queryParam);
        RemoteIserverResponseInfo promise = messenger.execute(datasetUrl, null, "GET");
        if (promise.getStatusCode() == 200) {
            DatasetInfo datasetInfo = new DatasetInfo();
            datasetInfo.name = queryParam.getDataSetName();
            // The response body is a JSON array of field descriptions; the dataset name is taken
            // from the query, not from the response.
            datasetInfo.fieldInfo = JSON.parseArray(promise.getResponseEntity(), DatasetInfo.FieldInfo.class);
            return datasetInfo;
        }
        throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.DATASET_NOT_EXIST_OR_UNSURPORT_DATASET_QUERY));
    }

    /**
     * Builds the datacatalog fields URL without a token, e.g. HDFS type with dataset "t 1" gives
     * address +
     * "/services/datacatalog/rest/datacatalog/sharefile/t%201/fields.json?onlyReturnFieldName=false".
     */
    protected String getDatasetUrl(RegisterDataQueryParam queryParam) {
        DataRegistrationInfo registrationInfoDao = dataRegistrationDao.selectDataRegistrationByDataId(queryParam.getId());
        MonitorNodeInfo monitorNodeInfoById = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoById(registrationInfoDao.getMonitorNodeId());
        if (null == monitorNodeInfoById) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.DATASET_NOT_EXIST_OR_UNSURPORT_DATASET_QUERY));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(monitorNodeInfoById.address).append("/services/datacatalog/rest/datacatalog");

        // The commons-codec StringUtils.equals is null-safe, so a null type takes the
        // relationship-dataset path.
        if (StringUtils.equals(queryParam.getType(), "HDFS")) {
            sb.append("/sharefile/");
        } else {
            sb.append("/relationship/datasets/");
        }
        return sb.append(encodePathSegment(queryParam.getDataSetName())).append("/fields.json?onlyReturnFieldName=false").toString();
    }

    /**
     * Encodes one URL path segment as UTF-8. URLEncoder turns spaces into "+", so they are
     * rewritten to "%20", e.g. "my data" becomes "my%20data", while a literal "+" is already "%2B"
     * and stays unchanged. A null segment is returned as null.
     */
    private static String encodePathSegment(String segment) {
        if (segment == null) {
            return null;
        }
        try {
            return URLEncoder.encode(segment, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch is not expected to run; the checked
            // exception is wrapped as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public DataRegistrationInfo getDataRegistrationInfo(Integer dataId) {
        // A null id returns null without querying the DAO.
        return (null == dataId) ? null : dataRegistrationDao.selectDataRegistrationByDataId(dataId);
    }

    @Override
    public boolean deleteDataRegistration(Integer dataId) {
        // A null id returns false without touching the DAO; otherwise the DAO's result is
        // returned.
        return (null == dataId) ? false : dataRegistrationDao.deleteByDataId(dataId);
    }
}
