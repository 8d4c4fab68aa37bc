/*
 * JAX-RS body reader that turns a UTF-8 JSON request body into a DataItem, using a type field to
 * choose the concrete class of the nested store info. readFrom reads the whole stream into a
 * string and hands it to parseDataItem. parseDataItem first binds the body to DataItem with
 * fastjson. It then looks inside dataMetaInfo for dataStoreInfo or tileSourceInfo and, when it
 * finds one, rebinds it as MongoDB tile source, big-data file share or spatial data store info.
 * Malformed JSON, a missing type and an unsupported type are all reported as
 * IllegalArgumentException.
 */
package com.torrerio.iportal.web.rest.coders;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.RegisterDataMetaInfo;
import com.torrerio.iportal.web.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareType;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.TileSourceType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

import org.apache.commons.io.IOUtils;

public class DataRegisterDecoder implements MessageBodyReader<DataItem> {

    private static final String TYPE_KEY = "type";
    private static final String DATA_STORE_INFO_KEY = "dataStoreInfo";
    private static final String TILE_SOURCE_INFO_KEY = "tileSourceInfo";

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Compares the exact class, so subclasses of DataItem are not read by this reader.
        return type == DataItem.class;
    }

    @Override
    public DataItem readFrom(Class<DataItem> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
        try {
            // The whole body is held in memory as a string before parsing.
            return parseDataItem(IOUtils.toString(entityStream, Charset.forName("UTF-8")));
        } catch (IOException e) {
            // A read failure becomes an IllegalArgumentException with a fixed message, and the
            // original exception is not attached.
            throw new IllegalArgumentException("Request body is invalid.");
        }
    }

    /**
     * DataItem 反序列化。按 type 字段确定 dataStoreInfo 或 tileSourceInfo 的具体类型。
     *
     * @param requestStr Request Body
     * @return DataItem
     */
    private DataItem parseDataItem(String requestStr) {
        JSONObject requestJsonObject;
        try {
            requestJsonObject = JSONObject.parseObject(requestStr);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Request body is not a valid json string.");
        }

        // A body that parses to null, and not only one that throws, is rejected with the same
        // message.
        if (requestJsonObject == null) {
            throw new IllegalArgumentException("Request body is not a valid json string.");
        }

        JSONObject dataMetaInfoObject = null;
        // This generic bind fills every field; without a typed store info below, it is returned
        // unchanged.
        DataItem result = JSONObject.parseObject(requestJsonObject.toString(), DataItem.class);
        dataMetaInfoObject = requestJsonObject.getJSONObject("dataMetaInfo");
        if (dataMetaInfoObject == null) {
            return result;
        }
        JSONObject storeDataJSONInfo = null;
        if (dataMetaInfoObject.containsKey(DATA_STORE_INFO_KEY)) {
            storeDataJSONInfo = dataMetaInfoObject.getJSONObject(DATA_STORE_INFO_KEY);
        }
        // When both keys are present, tileSourceInfo wins because it is checked second and
        // overwrites the first value.
        if (dataMetaInfoObject.containsKey(TILE_SOURCE_INFO_KEY)) {
            storeDataJSONInfo = dataMetaInfoObject.getJSONObject(TILE_SOURCE_INFO_KEY);
        }
        // If neither key is present, or the one found holds null, the generic bind is returned.
        if (storeDataJSONInfo == null) {
            return result;
        }

        if (!storeDataJSONInfo.containsKey(TYPE_KEY)) {
            throw new IllegalArgumentException("type field is neccessary");
        }

        RegisterDataMetaInfo registerDataMetaInfo = new RegisterDataMetaInfo();
        String type = storeDataJSONInfo.getString(TYPE_KEY);
        // Type names are compared ignoring case, so a mongodb type under dataStoreInfo skips this
        // branch and binds as SpatialDataStoreInfo through the EngineType check.
        if (TileSourceType.MongoDB.name().equalsIgnoreCase(type) && dataMetaInfoObject.containsKey(TILE_SOURCE_INFO_KEY)) {
            registerDataMetaInfo.setDataStoreInfo(JSONObject.parseObject(storeDataJSONInfo.toString(), MongoDBTilesourceInfo.class));
        } else if (BigDataFileShareType.HDFS.name().equalsIgnoreCase(type) || BigDataFileShareType.FOLDER.name().equalsIgnoreCase(type)) {
            registerDataMetaInfo.setDataStoreInfo(JSONObject.parseObject(storeDataJSONInfo.toString(), BigDataFileShareInfo.class));
        } else if (EngineType.ORACLEPLUS.name().equalsIgnoreCase(type) || EngineType.POSTGRESQL.name().equalsIgnoreCase(type) || EngineType.MONGODB.name().equalsIgnoreCase(type) || EngineType.POSTGIS.name().equalsIgnoreCase(type)) {
            registerDataMetaInfo.setDataStoreInfo(JSONObject.parseObject(storeDataJSONInfo.toString(), SpatialDataStoreInfo.class));
        } else {
            // An unmatched type is rejected here instead of falling back to the generic bind.
            throw new IllegalArgumentException("repository type of " + type + " is not be supported yet");
        }
        // Replaces the dataMetaInfo from the first bind with one that holds only the typed store
        // info, even for tile sources.
        result.dataMetaInfo = registerDataMetaInfo;
        return result;
    }

}
