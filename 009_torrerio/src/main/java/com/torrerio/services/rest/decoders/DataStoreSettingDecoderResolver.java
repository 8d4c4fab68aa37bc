/*
 * Decodes a JSON string into a DataStoreSetting whose dataStoreInfo subtype is chosen from the
 * JSON's content. canDecoder accepts only the DataStoreSetting class, and toObject hands the text
 * to parseDataStoreSetting. That method reads the top-level id and either the dataStoreInfo or the
 * tileSourceInfo section, picks the target class from datastoreType and type, and lets
 * JsonConverter build it. The three-argument toObject is not supported.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.server.config.DataStoreSetting;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareType;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.tilesource.FastDFSTileSourceInfo;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStoreSettingDecoderResolver implements JsonDecoderResolver {

    private static final String TYPE_KEY = "type";

    @Override
    public boolean canDecoder(Class clz) {
        if (clz == null) {
            return false;
        }

        // Only an exact class match counts, so subclasses of DataStoreSetting are rejected.
        if (DataStoreSetting.class.equals(clz)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toObject(String jsonStr, Class clz) throws JSONException {
        // Null text yields null. clz is not checked against canDecoder here.
        if (jsonStr == null) {
            return null;
        }

        JsonConverter converter = new JsonConverter();
        return parseDataStoreSetting(jsonStr, clz, converter);
    }

    private Object parseDataStoreSetting(String stream, Class clz, JsonConverter converter) throws JSONException {
        JSONObject json = new JSONObject(stream);
        JSONObject propertysJson = null;
        String type = null;
        String datastoreType = null;
        if (json.has("dataStoreInfo")) {
            propertysJson = json.getJSONObject("dataStoreInfo");
            datastoreType = Tool.safeGetString(propertysJson, "datastoreType");
        }
        // When both sections exist, tileSourceInfo supplies the properties, but datastoreType was
        // still read from dataStoreInfo.
        if (json.has("tileSourceInfo")) {
            propertysJson = json.getJSONObject("tileSourceInfo");
        }
        if (propertysJson == null) {
            throw new IllegalArgumentException("dataStoreInfo or tileSourceInfo field is neccessary");
        }

        // type is required only when datastoreType is present and not MLMODEL. When datastoreType
        // is null, a missing type passes this check and later hits the unsupported-type error.
        if (!propertysJson.has(TYPE_KEY) && datastoreType != null && !datastoreType.equals("MLMODEL")) {
            throw new IllegalArgumentException("type field is neccessary");
        }
        type = Tool.safeGetString(propertysJson, TYPE_KEY);
        // id must be at the top level of the JSON, not inside the properties object.
        if (!json.has("id")) {
            throw new IllegalArgumentException("id field is neccessary");
        }

        String id = Tool.safeGetString(json, "id");
        DataStoreSetting dss = new DataStoreSetting();
        dss.id = id;

        // Branch order matters. MLMODEL wins regardless of type, and the MongoDB and FastDFS
        // tile-source branches match only when tileSourceInfo is present. So a dataStoreInfo with
        // type mongodb falls through to the spatial engine list. Example: {id:1,
        // dataStoreInfo:{type:"postgis"}} matches case-insensitively and becomes a
        // SpatialDataStoreInfo.
        if (datastoreType != null && datastoreType.equals("MLMODEL")) {
            dss.dataStoreInfo = converter.to(propertysJson.toString(), MLModelFileShareInfo.class);
        } else if (TileSourceType.MongoDB.name().equalsIgnoreCase(type) && json.has("tileSourceInfo")) {
            dss.dataStoreInfo = converter.to(propertysJson.toString(), MongoDBTilesourceInfo.class);
        } else if (TileSourceType.FastDFS.name().equalsIgnoreCase(type) && json.has("tileSourceInfo")) {
            dss.dataStoreInfo = converter.to(propertysJson.toString(), FastDFSTileSourceInfo.class);
        } else if (BigDataFileShareType.HDFS.name().equalsIgnoreCase(type) ||
                BigDataFileShareType.FOLDER.name().equalsIgnoreCase(type)) {
            // HDFS and FOLDER map to BigDataFileShareInfo whichever section supplied them, since
            // this branch doesn't check which one was given.
            dss.dataStoreInfo = converter.to(propertysJson.toString(), BigDataFileShareInfo.class);
        } else if (EngineType.ORACLEPLUS.name().equalsIgnoreCase(type) ||
                EngineType.POSTGRESQL.name().equalsIgnoreCase(type) ||
                EngineType.MONGODB.name().equalsIgnoreCase(type) ||
                EngineType.POSTGIS.name().equalsIgnoreCase(type) ||
                EngineType.GEOTRELLISHDFS.name().equalsIgnoreCase(type) ||
                EngineType.DM.name().equalsIgnoreCase(type) ||
                EngineType.HIGHGODB.name().equalsIgnoreCase(type) ||
                EngineType.KINGBASE.name().equalsIgnoreCase(type) ||
                EngineType.YUKON.name().equalsIgnoreCase(type) ||
                EngineType.VASTBASE.name().equalsIgnoreCase(type)) {
            dss.dataStoreInfo = converter.to(propertysJson.toString(), SpatialDataStoreInfo.class);
        } else {
            // Any type not listed above ends here, including a missing type, which appears as null
            // in the message.
            throw new IllegalArgumentException("repository type of " + type + " is not be supported yet");
        }
        return dss;
    }

    @Override
    public Object toObject(String jsonStr, Class cl, DecoderSetting decoderSetting) throws JSONException {
        // Decoding with a DecoderSetting always throws, so callers must use the two-argument
        // toObject.
        throw new UnsupportedOperationException();
    }
}
