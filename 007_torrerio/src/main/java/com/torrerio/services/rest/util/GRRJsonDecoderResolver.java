/*
 * Decodes JSON into a GeoRelationResult. Ordinary fields go through JsonConverter's generic
 * decoder with source and result excluded. Those two are then filled by hand, because each may
 * hold integers or feature objects. canDecoder limits the resolver to GeoRelationResult and its
 * subclasses, and the two-argument toObject delegates with no decoder setting.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeoRelationResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GRRJsonDecoderResolver implements JsonDecoderResolver {
    private static final String SOURCE_KEY = "source";
    private static final String RESULT_KEY = "result";
    JsonConverter converter = new JsonConverter();

    @Override
    public boolean canDecoder(Class clz) {
        if (GeoRelationResult.class.isAssignableFrom(clz)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toObject(String jsonStr, Class clz) throws JSONException {
        return toObject(jsonStr, clz, null);
    }

    @Override
    public Object toObject(String jsonStr, Class clz, DecoderSetting decoderSetting) throws JSONException {
        // A null string or any other target class returns null rather than throwing.
        if (jsonStr == null || !GeoRelationResult.class.isAssignableFrom(clz))
            return null;
        JSONObject jsonObject = new JSONObject(jsonStr);
        Set<String> specialKeys = new HashSet<>();
        // Marking these keys as special leaves them to the hand-written handling below.
        specialKeys.addAll(Arrays.asList(RESULT_KEY, SOURCE_KEY));
        GeoRelationResult grr = converter.commonObjectDecoder(jsonStr, GeoRelationResult.class, specialKeys, decoderSetting);
        if (jsonObject.has(SOURCE_KEY)) {
            Object sourceValue = jsonObject.get(SOURCE_KEY);
            // A JSON null leaves the field as the generic decoder left it.
            if (!JSONObject.NULL.equals(sourceValue)) {
                // An integer is stored as an id and an object is decoded as a Feature. A string,
                // or a number too large for an int (which org.json yields as a Long), is rejected.
                if (sourceValue instanceof Integer) {
                    grr.source = ((Integer) sourceValue).intValue();
                } else if (sourceValue instanceof JSONObject) {
                    grr.source = converter.to(sourceValue.toString(), Feature.class);
                } else {
                    throw new IllegalArgumentException("field source's value is not valid ");
                }
            }
        }
        if (jsonObject.has(RESULT_KEY)) {
            Object resultValue = jsonObject.get(RESULT_KEY);
            if (!JSONObject.NULL.equals(resultValue)) {
                if (resultValue instanceof JSONArray) {

                    JSONArray resultValueArray = (JSONArray) resultValue;
                    if (resultValueArray.length() == 0) {
                        // An empty array becomes null rather than an empty array.
                        grr.result = null;
                    } else {
                        // The element type is decided by the first element only. For example,
                        // [3,5] becomes Integer[] and [{...}] becomes Feature[].
                        if (resultValueArray.get(0) instanceof Integer) {
                            grr.result = (Object[]) converter.toArray(resultValueArray, Integer.class);
                        } else if (resultValueArray.get(0) instanceof JSONObject) {
                            grr.result = (Object[]) converter.toArray(resultValueArray, Feature.class);
                        } else {
                            throw new IllegalArgumentException("field source's value is not valid ");
                        }
                    }
                } else {
                    throw new IllegalArgumentException("field result's value is not valid ");
                }
            }
        }

        return grr;
    }


}
