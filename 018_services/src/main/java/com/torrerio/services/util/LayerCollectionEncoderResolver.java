/*
 * Turns a LayerCollection into a JSONObject whose layers key holds one JSON object per non-null
 * layer, each produced by a fresh JsonConverter. canEncoder claims LayerCollection and its
 * subclasses, but toFormatedObject formats only objects whose class is exactly LayerCollection and
 * returns null for anything else, including null.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonEncoderResolver;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class LayerCollectionEncoderResolver implements JsonEncoderResolver {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(LayerCollectionDecoderResolver.class);

    @Override
    public boolean canEncoder(Class clz) {
        if (clz != null && LayerCollection.class.isAssignableFrom(clz)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toFormatedObject(Object obj) {
        JSONObject jsonResult = null;
        if (obj != null) {
            Class clz = obj.getClass();
            if (clz.equals(LayerCollection.class)) {
                LayerCollection lc = (LayerCollection) obj;
                JSONObject jsonObj = new JSONObject();
                try {
                    // An empty collection puts null under layers, which org.json treats as
                    // removing the key, so the result is {}; the decoder reads a missing layers
                    // key back as an empty collection.
                    if (lc.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < lc.size(); i++) {
                            Layer layer = lc.get(i);
                            // Null layers are left out, so the array can be shorter than the
                            // collection.
                            if (layer != null) {
                                JsonConverter converter = new JsonConverter();
                                JSONObject lyJsonObject = (JSONObject) converter.toFormatedObject(layer);
                                jsonArray.put(lyJsonObject);
                            }
                        }
                        jsonObj.put("layers", jsonArray);
                    } else {
                        jsonObj.put("layers", (Object) null);
                    }
                } catch (JSONException e) {
                    // The exception is logged with its cause, and the partly built object is still
                    // returned.
                    logger.warn("JSONObject:" + e.getCause());
                }
                jsonResult = jsonObj;
            }
        }
        return jsonResult;
    }

}
