/*
 * Flattens several kinds of access and download records into one common row. Each constructor
 * copies the user, address, time, resource id and resource name, and stamps resourceType with a
 * ResourceEntity.ResourceType name. Only the proxy-service and data-access constructors copy the
 * request method, URL, query string and key details. Only the proxy-service constructor copies the
 * response code, response time and error message. Any field a constructor does not set keeps its
 * Java default: null for references, 0 for ints and longs.
 */
package com.torrerio.iportal.web.commontypes;

public class ResourceAccessRecord {
    public String username;
    public String remoteAddress;
    public long time;

    /**
     * A plain String, because the download constructors append "_DL" to the enum name, giving
     * values such as DATA_DL.
     */
    public String resourceType;
    public Integer resourceId;
    public String resourceName;

    public String method;
    public String requestUrl;
    public String queryString;
    public int responseCode;
    public int responseTime;
    public String errorMsg;

    public int keyId;
    public String keyName;
    public String keyCode;

    public ResourceAccessRecord() {
    }

    public ResourceAccessRecord(ProxyServiceAccessRecord record) {
        this.username = record.userName;
        this.remoteAddress = record.remoteAddress;
        this.time = record.time;
        this.resourceType = ResourceEntity.ResourceType.SERVICE.name();
        this.resourceId = record.serviceId;
        this.resourceName = record.serviceName;
        this.method = record.method;
        this.requestUrl = record.requestURL;
        this.queryString = record.queryString;
        this.responseCode = record.responseCode;
        this.responseTime = record.responseTime;
        this.errorMsg = record.errorMsg;
        this.keyId = record.keyId;
        this.keyName = record.keyName;
        // The proxy record's key field is copied into keyCode.
        this.keyCode = record.key;
    }

    public ResourceAccessRecord(MapAccessRecord record) {
        this.username = record.userName;
        this.remoteAddress = record.remoteAddress;
        this.time = record.visitTime;
        this.resourceType = ResourceEntity.ResourceType.MAP.name();
        this.resourceId = record.mapId;
        this.resourceName = record.mapTitle;
    }

    public ResourceAccessRecord(SceneAccessRecord record) {
        this.username = record.userName;
        this.remoteAddress = record.remoteAddress;
        this.time = record.time;
        this.resourceType = ResourceEntity.ResourceType.SCENE.name();
        this.resourceId = record.sceneId;
        this.resourceName = record.sceneName;
    }

    public ResourceAccessRecord(DataAccessRecord record) {
        this.username = record.userName;
        this.remoteAddress = record.remoteAddress;
        this.time = record.time;
        this.resourceType = ResourceEntity.ResourceType.DATA.name();
        this.resourceId = record.dataId;
        this.resourceName = record.fileName;
        this.method = record.method;
        this.requestUrl = record.requestURL;
        this.queryString = record.queryString;
        this.keyId = record.keyId;
        this.keyName = record.keyName;
        this.keyCode = record.keyCode;
    }

    public ResourceAccessRecord(DataDownloadRecord record) {
        this.username = record.userName;
        this.remoteAddress = record.remoteAddress;
        // A null time becomes 0L instead of failing when it is unboxed into the long field.
        this.time = (record.time == null) ? 0L : record.time;
        // DATA.name() is "DATA", so download rows get "DATA_DL", which sets them apart from plain
        // data-access rows typed "DATA".
        this.resourceType = ResourceEntity.ResourceType.DATA.name() + "_DL";
        this.resourceId = record.dataId;
        this.resourceName = record.fileName;
    }

    public ResourceAccessRecord(GPAModelDownloadRecord record) {
        this.username = record.userName;
        this.remoteAddress = record.remoteAddress;
        this.time = (record.time == null) ? 0L : record.time;
        // Builds "GPA_MODEL_DL" the same way, and also maps a null time to 0L.
        this.resourceType = ResourceEntity.ResourceType.GPA_MODEL.name() + "_DL";
        this.resourceId = record.gpaModelId;
        this.resourceName = record.fileName;
    }

    public ResourceAccessRecord(Design3DAccessRecord record) {
        this.username = record.userName;
        this.remoteAddress = record.remoteAddress;
        this.time = record.time;
        this.resourceType = ResourceEntity.ResourceType.DESIGN_3D.name();
        this.resourceId = record.design3DId;
        this.resourceName = record.design3DName;
    }
}
