/*
 * Decodes JSON into MTSPPath objects whose center and nodesVisited fields can hold either integers
 * or Point2D values. commonObjectDecoder fills every other field with those two excluded. This
 * resolver then inspects each of them in the JSON: an integer is stored as is and a JSON object is
 * decoded as Point2D. For nodesVisited, the first element decides whether the whole array becomes
 * Integer[] or Point2D[].
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.MTSPPath;
import com.torrerio.services.components.commontypes.Point2D;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明：MTSPPath的json解析器
 */
public class MTSPPathJsonDecoderResolver implements JsonDecoderResolver {
    private static final String CENTER_KEY      = "center";
    private static final String NODES_VISITED_KEY = "nodesVisited";
    /**
     * A private converter whose typeRestrictions start empty, so its to and toArray calls use the
     * fast decoding path.
     */
    JsonConverter               converter       = new JsonConverter();

    @SuppressWarnings("rawtypes")
    @Override
    public boolean canDecoder(Class clz) {
        // Subclasses of MTSPPath are accepted as well.
        return MTSPPath.class.isAssignableFrom(clz) ? true : false;
    }

    @Override
    public Object toObject(String jsonStr, @SuppressWarnings("rawtypes") Class clz)
            throws JSONException {
        return toObject(jsonStr, clz, null);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object toObject(String jsonStr, Class clz, DecoderSetting decoderSetting)
            throws JSONException {
        // Null text or any other class gives null rather than an exception.
        if (jsonStr != null && MTSPPath.class.isAssignableFrom(clz)) {

            JSONObject jsonObject = new JSONObject(jsonStr);
            Set<String> excludeSet = new HashSet<String>();
            excludeSet.addAll(Arrays.asList(NODES_VISITED_KEY, CENTER_KEY));
            // Always builds an MTSPPath itself, even when clz is a subclass.
            MTSPPath transferPathInfo = converter.commonObjectDecoder(jsonStr, MTSPPath.class,
                    excludeSet, decoderSetting);

            if (jsonObject.has(CENTER_KEY)) {
                Object object = jsonObject.get(CENTER_KEY);
                if (!JSONObject.NULL.equals(object)) {

                    // center accepts only a JSON integer or object: a string, a decimal or a value
                    // too large for int, e.g. 3000000000, which org.json reads as Long, throws
                    // IllegalArgumentException, while a JSON null leaves the field as
                    // commonObjectDecoder left it.
                    if (object instanceof Integer) {
                        transferPathInfo.center = (Integer)object;
                    } else if (object instanceof JSONObject) {
                        
                        transferPathInfo.center = converter.to(object.toString(),
                                Point2D.class);
                    }else {
                        throw new IllegalArgumentException("field center's value is not valid ");
                    }
                }
            }

            if (jsonObject.has(NODES_VISITED_KEY)) {
                Object object = jsonObject.get(NODES_VISITED_KEY);
                if (!JSONObject.NULL.equals(object)) {

                    if (object instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray)object;
                        // An empty array sets nodesVisited to null rather than to an empty array.
                        if (jsonArray.length() == 0) {
                            transferPathInfo.nodesVisited = null;
                        } else {
                            // Only the first element is inspected: [1, {"x":0}] picks Integer and
                            // then fails on the object inside toArray, and a leading null or
                            // string throws IllegalArgumentException.
                            Object object1 = jsonArray.get(0);
                            if (object1 instanceof Integer) {
                                // toArray with Integer.class returns an Integer[], which the
                                // Object[] cast accepts; later null entries stay null.
                                transferPathInfo.nodesVisited = (Object[])converter.toArray(
                                        jsonArray, Integer.class);

                            } else if (object1 instanceof JSONObject) {

                                transferPathInfo.nodesVisited = (Object[])converter.toArray(
                                        jsonArray, Point2D.class);
                            } else {
                                throw new IllegalArgumentException(
                                        "field center's value is not valid ");
                            }
                        }
                    } else {
                        throw new IllegalArgumentException("field nodesVisited's value is not valid ");
                    }
                }
            }
            return transferPathInfo;
        }
        return null;

    }

}
