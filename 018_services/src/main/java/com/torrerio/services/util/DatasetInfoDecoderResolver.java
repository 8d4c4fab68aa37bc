/*
 * Decodes JSON into the concrete DatasetInfo subclass named by its "type" field. toObject parses
 * the text and picks DatasetImageInfo for IMAGE, DatasetGridInfo for GRID and DatasetVectorInfo
 * otherwise. It then hands the whole object to JsonConverter for that class. A DecoderSetting with
 * a reference bypasses this choice and decodes into the reference's class.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DatasetInfoDecoderResolver implements JsonDecoderResolver {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);

    static LocLogger logger = locLoggerFactory.getLocLogger(LayerCollectionDecoderResolver.class);

    private static final String NULL_STRING = "null";

    private static final String TYPE_KEY = "type";

    @Override
    public boolean canDecoder(Class clz) {
        if (clz == null) {
            return false;
        }

        // Only DatasetInfo itself is accepted, not its subclasses, unlike the encoder resolver's
        // isAssignableFrom check.
        if (DatasetInfo.class.equals(clz)) {
            return true;
        }

        return false;
    }

    @Override
    public Object toObject(String sourceJson, Class targetClass) throws JSONException {
        JsonConverter jsonConverter = new JsonConverter();

        Object result = null;
        // A null input or the literal text "null" gives a null result without parsing.
        if (sourceJson != null && !sourceJson.equals(NULL_STRING)) {
            JSONObject obj = null;

            try {
                obj = new JSONObject(sourceJson);
            } catch (JSONException e) {
                throw e;
            }

            // A target class outside the DatasetInfo hierarchy also leaves the result null.
            if (DatasetInfo.class.isAssignableFrom(targetClass)) {
                // JSON without a type field is decoded as vector info.
                if (!obj.has(TYPE_KEY)) {
                    result = jsonConverter.toObject(obj.toString(), DatasetVectorInfo.class);
                } else {
                    String typeStr = obj.getString(TYPE_KEY);
                    DatasetType type = null;
                    // A type that is empty or the text "null" matches no branch and leaves the
                    // result null.
                    if (typeStr != null && !typeStr.equals("") && !typeStr.equals(NULL_STRING)) {
                        // The type string itself is turned into a DatasetType by JsonConverter
                        // before being compared.
                        type = jsonConverter.toObject(typeStr, DatasetType.class);
                        if (type.equals(DatasetType.IMAGE)) {
                            result = jsonConverter.toObject(obj.toString(), DatasetImageInfo.class);
                        } else if (type.equals(DatasetType.GRID)) {
                            result = jsonConverter.toObject(obj.toString(), DatasetGridInfo.class);
                        } else {
                            result = jsonConverter.toObject(obj.toString(), DatasetVectorInfo.class);
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public Object toObject(String sourceJson, Class targetClass, DecoderSetting setting) throws JSONException {
        // Without a setting or a reference object, decoding falls back to the type-based choice
        // above.
        if (setting == null || setting.reference == null) {
            return toObject(sourceJson, targetClass);
        }

        JsonConverter jsonConverter = new JsonConverter();
        // The reference's runtime class, not targetClass, decides what is built.
        return jsonConverter.toObject(sourceJson, setting.reference.getClass(), setting);
    }

}
