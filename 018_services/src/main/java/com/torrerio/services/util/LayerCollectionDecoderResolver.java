/*
 * Turns JSON text into layer collections, single layers, themes and label matrix cells. It picks
 * the concrete class from a type field in the JSON and hands the field mapping to
 * JsonConverter.commonObjectDecoder. canDecoder declares which target classes this resolver
 * accepts, and toObject routes by target class to one of four private decoders. When a
 * DecoderSetting carries a reference object, the class of that object decides the result type
 * instead of the JSON type field. For collections, each layer is matched to a reference layer by
 * its name, and getJsonObjectByName does that lookup when all of a reference collection's layers
 * must be kept.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.GeoTrellisImageLayer;
import com.torrerio.services.components.commontypes.LabelImageCell;
import com.torrerio.services.components.commontypes.LabelMatrixCell;
import com.torrerio.services.components.commontypes.LabelMatrixCellType;
import com.torrerio.services.components.commontypes.LabelSymbolCell;
import com.torrerio.services.components.commontypes.LabelThemeCell;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.LayerDisplayMode;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MultiBandImageLayer;
import com.torrerio.services.components.commontypes.SingleBandImageLayer;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeCustom;
import com.torrerio.services.components.commontypes.ThemeDotDensity;
import com.torrerio.services.components.commontypes.ThemeGraduatedSymbol;
import com.torrerio.services.components.commontypes.ThemeGraph;
import com.torrerio.services.components.commontypes.ThemeGridRange;
import com.torrerio.services.components.commontypes.ThemeGridUnique;
import com.torrerio.services.components.commontypes.ThemeLabel;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCHeatmapLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCMosaicImageLayer;
import com.torrerio.services.components.commontypes.UGCMosaicLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.WFSLayer;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state: every decode builds its own JsonConverter, so the type restrictions
 * added in decodeLayer and decodeTheme apply only to that one call.
 */
public class LayerCollectionDecoderResolver implements JsonDecoderResolver {

    /**
     * json字段原名key
     */
    public static final String ELEMENT_SIGN_FIELDNAME = "name";
    /**
     * Looks up the localized texts, by key, from the named bundle for the keyed
     * IllegalArgumentException messages thrown below.
     */
    private static ResourceManager messages = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");
    /***********
     * 字段名：类型
     **********/
    private static final String TYPE_FIELDNAME = "type";
    private static final String NAME_FIELDNAME = "name";
    /**
     * Text of a JSON null; an input or a layer type field equal to it is treated as absent.
     */
    private static final String NULL_STRING = "null";

    /******* memoryData属性（类型Map） ******/
    private static final String MEMORY_DATA_FIELDNAME = "memoryData";

    /**
     * Accepts LayerCollection, Theme and LabelMatrixCell with their subclasses, and Layer
     * subclasses except the 3D, ArcGIS and GeoTrellis image branches. Null and Object are refused
     * because no decoder can be chosen from them.
     */
    @Override
    public boolean canDecoder(Class clz) {
        // target type 为空，导致无法判断分类
        if (clz == null) {
            return false;
        }

        // 不处理target type是Object的情况
        if (Object.class.equals(clz)) {
            return false;
        }

        if (LayerCollection.class.isAssignableFrom(clz)) {
            return true;
        }
        if (Layer.class.isAssignableFrom(clz) && !Layer3D.class.isAssignableFrom(clz) && !ArcGISLayer.class.isAssignableFrom(clz) && !GeoTrellisImageLayer.class.isAssignableFrom(clz)) {
            return true;
        }
        if (Theme.class.isAssignableFrom(clz)) {
            return true;
        }
        if (LabelMatrixCell.class.isAssignableFrom(clz)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toObject(String input, Class clz) throws JSONException {
        return toObject(input, clz, null);
    }

    /**
     * Checks run in this order. A null or "null" input gives null. An elementRemain request
     * without a reference is rejected. Any reference turns a non-collection decode into a plain
     * decode of the reference's own class. Only after these does the target class choose the
     * decoder.
     */
    @Override
    public Object toObject(String input, Class clz, DecoderSetting setting) throws JSONException {
        JsonConverter jsonConverter = new JsonConverter();
        if (input == null || input.equals(NULL_STRING)) {
            return null;
        }
        // elementRemain needs a reference collection to take layers from, so asking for it without
        // one throws an IllegalArgumentException with no message.
        if (setting != null && setting.reference == null && setting.elementRemain) {
            throw new IllegalArgumentException();
        }
        Object tmpRef = (setting == null ? null : setting.reference);
        // With a reference, the JSON type field is never read; for example, a reference ThemeRange
        // makes any theme JSON decode as ThemeRange.
        if (tmpRef != null && !clz.equals(LayerCollection.class)) {
            return jsonConverter.commonObjectDecoder(input, tmpRef.getClass(), setting);
        }
        // Only the exact LayerCollection class reaches decodeLayerCollection; subclasses are not
        // matched by this check.
        if (clz.equals(LayerCollection.class)) {
            return decodeLayerCollection(input, setting);
        }
        if (Layer.class.isAssignableFrom(clz)) {
            return decodeLayer(input, setting);
        }
        if (Theme.class.isAssignableFrom(clz)) {
            return decodeTheme(input, setting);
        }
        if (LabelMatrixCell.class.isAssignableFrom(clz)) {
            return decodeLabelMatrixCell(input, setting);
        }
        // Target classes that none of the checks above match decode to null.
        return null;
    }

    /**
     * Builds a new collection. A reference is used only when setting.reference is itself a
     * LayerCollection; otherwise the layers decode as if no reference were given.
     */
    private LayerCollection decodeLayerCollection(String input, DecoderSetting setting) throws JSONException {
        Object tmpRef = setting == null ? null : setting.reference;
        LayerCollection lcReference = null;
        if (LayerCollection.class.isInstance(tmpRef)) {
            lcReference = (LayerCollection) tmpRef;
        }
        LayerCollection lc = new LayerCollection();
        JSONObject jsonObject = new JSONObject(input);
        // A JSON object with no layers key yields an empty collection. This is what the encoder
        // writes for an empty collection, since putting null into a JSONObject removes the key.
        if (!jsonObject.has("layers")) {
            return lc;
        }
        JsonConverter jsonConverter = new JsonConverter();
        String layersStr = jsonObject.optString("layers");
        // The array is parsed again from the key's text, so a layers value that is not an array
        // makes the JSONArray constructor throw JSONException.
        JSONArray jsonArray = new JSONArray(layersStr);

        // Keep mode: the result follows the reference collection's order and size, and JSON layers
        // whose name matches no reference layer are dropped. For example, reference [A, B] with
        // JSON [B', C] gives [copy of A, B' decoded over B].
        if ((setting == null ? false : setting.elementRemain) && lcReference != null) {
            int lcSize = lcReference.size();
            for (int i = 0; i < lcSize; i++) {
                Layer lyReference = lcReference.get(i);
                String lyName = lyReference.name;
                // An unnamed reference layer cannot be matched to any JSON entry, so it is kept as
                // a copy.
                if (lyName == null) {
                    lc.add(lyReference.copy());
                } else {
                    JSONObject lyJsonObject = getJsonObjectByName(lyName, jsonArray);
                    if (lyJsonObject == null) {
                        lc.add(lyReference.copy());
                    } else {
                        String layerJsonString = lyJsonObject.toString();
                        if (layerJsonString.equals(NULL_STRING)) {
                            continue;
                        }
                        // setting is non-null here because elementRemain was read from it; the
                        // per-layer decode gets only the reference layer and the field settings.
                        DecoderSetting tmpSetting = new DecoderSetting();
                        tmpSetting.reference = lyReference;
                        tmpSetting.fieldSettingMap = setting.fieldSettingMap;
                        Layer layer = (Layer) jsonConverter.toObject(layerJsonString, Layer.class, tmpSetting);
                        lc.add(layer);
                    }
                }
            }
            return lc;
        }
        Layer layer = null;
        // Normal mode: the result follows the JSON array's order. JSON nulls are skipped, and any
        // other non-object entry aborts the whole decode with IllegalArgumentException.
        for (int i = 0; i < jsonArray.length(); i++) {
            Object layerObj = jsonArray.get(i);
            if (layerObj == null || layerObj.equals(JSONObject.NULL)) {
                continue;
            }
            if (!(layerObj instanceof JSONObject)) {
                throw new IllegalArgumentException(
                        messages.getMessage("LayerCollectionDecoderResolver.toObject.jsonObj.illegal"));
            }
            JSONObject layerJSObj = (JSONObject) layerObj;
            // With a reference collection, each layer is matched by name through lcReference.get.
            // An unmatched name decodes without a reference, so its type field decides its class.
            if (lcReference != null) {
                String layerName = layerJSObj.optString("name");
                if (layerName == null) {
                    throw new IllegalArgumentException("json field name is necessary ");
                }
                Layer lyReference = lcReference.get(layerName);
                if (lyReference == null) {
                    layer = jsonConverter.toObject(layerJSObj.toString(), Layer.class);
                } else {
                    // lcReference is non-null only when setting is non-null, so
                    // setting.fieldSettingMap can be read here.
                    DecoderSetting tmpSetting = new DecoderSetting();
                    tmpSetting.reference = lyReference;
                    tmpSetting.fieldSettingMap = setting.fieldSettingMap;
                    layer = (Layer) jsonConverter.toObject(layerJSObj.toString(), Layer.class, tmpSetting);
                }
            } else {
                layer = jsonConverter.toObject(layerJSObj.toString(), Layer.class);
            }
            lc.add(layer);
        }
        return lc;
    }

    /**
     * 解析图层
     */
    private Layer decodeLayer(String input, DecoderSetting setting) throws JSONException {
        // Chooses the layer class from the type field, and for type UGC also from ugcLayerType,
        // then lets commonObjectDecoder fill it. For example, {"type":"UGC","ugcLayerType":"GRID"}
        // gives a UGCGridLayer, while a UGC layer with no or unknown ugcLayerType gives a
        // UGCMapLayer.
        JsonConverter jsonConverter = new JsonConverter();
        // Tells this converter that UGCGridLayer.colorDictionary is a map with Double keys and
        // Color values, so its entries decode to those types.
        JsonConverter.FieldInfo memoryDataInfo = new JsonConverter.FieldInfo();
        memoryDataInfo.type = Map.class;
        memoryDataInfo.elementTypes = new Class[]{Double.class, Color.class};
        jsonConverter.addTypeRestrict(UGCGridLayer.class, "colorDictionary", memoryDataInfo);

        JSONObject jsonObject = new JSONObject(input);
        // A missing, empty or "null" type field throws IllegalArgumentException, each time with
        // the same message.
        if (!jsonObject.has(TYPE_FIELDNAME)) {
            throw new IllegalArgumentException(
                    messages.getMessage("LayerCollectionDecoderResolver.toObject.layerType.null"));
        }
        String layerType = jsonObject.optString(TYPE_FIELDNAME);
        if (!StringUtils.isEmpty(layerType) && !layerType.equals(NULL_STRING)) {
            // Type text that the converter cannot turn into a LayerType also throws with that
            // message.
            LayerType layerTypeEnum = jsonConverter.toObject(layerType, LayerType.class);
            if (layerTypeEnum == null) {
                throw new IllegalArgumentException(
                        messages.getMessage("LayerCollectionDecoderResolver.toObject.layerType.null"));
            }
            if (layerTypeEnum.equals(LayerType.WMS)) {
                return (Layer) jsonConverter.commonObjectDecoder(jsonObject.toString(), WMSLayer.class, setting);
            }
            if (layerTypeEnum.equals(LayerType.WFS)) {
                return (Layer) jsonConverter.commonObjectDecoder(jsonObject.toString(), WFSLayer.class, setting);
            }
            // GeoTrellis layers pick a subclass from displayMode, ignoring case. "combine" gives
            // MultiBandImageLayer and "single" gives SingleBandImageLayer; any other value, or no
            // displayMode, gives the base GeoTrellisImageLayer.
            if (layerTypeEnum.equals(LayerType.GEOTRELLISIMAGELAYER)) {
                JSONObject geotrellisObject = new JSONObject(input);
                if (geotrellisObject.has("displayMode")) {
                    String displayMode = geotrellisObject.getString("displayMode");
                    if (LayerDisplayMode.COMBINE.name().equalsIgnoreCase(displayMode)) {
                        return (Layer) jsonConverter.commonObjectDecoder(input, MultiBandImageLayer.class, setting);
                    } else if (LayerDisplayMode.SINGLE.name().equalsIgnoreCase(displayMode)) {
                        return (Layer) jsonConverter.commonObjectDecoder(input, SingleBandImageLayer.class, setting);
                    } else {
                        return (Layer) jsonConverter.commonObjectDecoder(jsonObject.toString(), GeoTrellisImageLayer.class, setting);
                    }
                }
                return (Layer) jsonConverter.commonObjectDecoder(jsonObject.toString(), GeoTrellisImageLayer.class, setting);
            }
            // Custom layers reuse the UGCMapLayer fields, and type is set back to CUSTOM after
            // decoding so the result keeps its declared type.
            if (layerTypeEnum.equals(LayerType.CUSTOM)) {
                UGCMapLayer ugcMapLayer = jsonConverter.commonObjectDecoder(input, UGCMapLayer.class, setting);
                ugcMapLayer.type = LayerType.CUSTOM;
                return ugcMapLayer;
            }
            if (layerTypeEnum.equals(LayerType.UGC)) {
                if (jsonObject.has("ugcLayerType")) {
                    Enum ugcLayerType = (Enum) jsonConverter.toObject(
                            jsonObject.optString("ugcLayerType"), UGCLayerType.class);
                    if (ugcLayerType == null) {
                        return (Layer) jsonConverter.commonObjectDecoder(input, UGCMapLayer.class, setting);
                    }
                    if (ugcLayerType.equals(UGCLayerType.IMAGE)) {
                        return (Layer) jsonConverter.commonObjectDecoder(input, UGCImageLayer.class, setting);
                    }
                    if (ugcLayerType.equals(UGCLayerType.GRID)) {
                        return jsonConverter.commonObjectDecoder(input, UGCGridLayer.class, setting);
                    }
                    if (ugcLayerType.equals(UGCLayerType.VECTOR)) {
                        return (Layer) jsonConverter.commonObjectDecoder(input, UGCVectorLayer.class, setting);
                    }
                    if (ugcLayerType.equals(UGCLayerType.THEME)) {
                        return (Layer) jsonConverter.commonObjectDecoder(input, UGCThemeLayer.class, setting);
                    }
                    if (ugcLayerType.equals(UGCLayerType.HEATMAP)) {
                        return (Layer) jsonConverter.commonObjectDecoder(input, UGCHeatmapLayer.class, setting);
                    }
                    if (ugcLayerType.equals(UGCLayerType.MOSAIC)) {
                        return (Layer) jsonConverter.commonObjectDecoder(input, UGCMosaicLayer.class, setting);
                    }
                    if (ugcLayerType.equals(UGCLayerType.MOSAICIMAGE)) {
                        return (Layer) jsonConverter.commonObjectDecoder(input, UGCMosaicImageLayer.class, setting);
                    }
                    if (ugcLayerType.equals(UGCLayerType.LAYERCOLLECTION)) {
                        // 图层组，直接按UGCLayer解析
                        return (Layer) jsonConverter.commonObjectDecoder(input, UGCLayer.class, setting);
                    }
                }
                return (Layer) jsonConverter.commonObjectDecoder(input, UGCMapLayer.class, setting);
            }
        } else {
            throw new IllegalArgumentException(
                    messages.getMessage("LayerCollectionDecoderResolver.toObject.layerType.null"));
        }
        // LayerType values not handled above decode to null.
        return null;
    }

    /**
     * Chooses the theme class from the exact type text through ThemeType.valueOf. A value that is
     * not an enum constant name, such as a lower-case one, throws IllegalArgumentException, while
     * constants not listed below return null.
     */
    private Theme decodeTheme(String input, DecoderSetting setting) throws JSONException {
        JsonConverter jsonConverter = new JsonConverter();
        /******* 专题图层memoryData属性（类型Map） ******/
        JsonConverter.FieldInfo memoryDataInfo = new JsonConverter.FieldInfo();
        // memoryData of the eight listed theme classes is restricted to String keys and String
        // values; ThemeCustom gets no such rule.
        memoryDataInfo.type = Map.class;
        memoryDataInfo.elementTypes = new Class[]{String.class, String.class};
        jsonConverter.addTypeRestrict(ThemeDotDensity.class, MEMORY_DATA_FIELDNAME, memoryDataInfo);
        jsonConverter.addTypeRestrict(ThemeGraduatedSymbol.class, MEMORY_DATA_FIELDNAME, memoryDataInfo);
        jsonConverter.addTypeRestrict(ThemeGraph.class, MEMORY_DATA_FIELDNAME, memoryDataInfo);
        jsonConverter.addTypeRestrict(ThemeLabel.class, MEMORY_DATA_FIELDNAME, memoryDataInfo);
        jsonConverter.addTypeRestrict(ThemeRange.class, MEMORY_DATA_FIELDNAME, memoryDataInfo);
        jsonConverter.addTypeRestrict(ThemeUnique.class, MEMORY_DATA_FIELDNAME, memoryDataInfo);
        jsonConverter.addTypeRestrict(ThemeGridUnique.class, MEMORY_DATA_FIELDNAME, memoryDataInfo);
        jsonConverter.addTypeRestrict(ThemeGridRange.class, MEMORY_DATA_FIELDNAME, memoryDataInfo);
        JSONObject jsonObject = new JSONObject(input);
        if (!jsonObject.has(TYPE_FIELDNAME)) {
            throw new IllegalArgumentException(
                    messages.getMessage("LayerCollectionDecoderResolver.toObject.themeType.null"));
        }
        ThemeType themeType = ThemeType.valueOf(jsonObject.optString(TYPE_FIELDNAME));
        if (ThemeType.DOTDENSITY.equals(themeType)) {
            return (Theme) jsonConverter.commonObjectDecoder(input, ThemeDotDensity.class, setting);
        }
        if (ThemeType.GRADUATEDSYMBOL.equals(themeType)) {
            return (Theme) jsonConverter.commonObjectDecoder(input, ThemeGraduatedSymbol.class, setting);
        }
        if (ThemeType.GRAPH.equals(themeType)) {
            return (Theme) jsonConverter.commonObjectDecoder(input, ThemeGraph.class, setting);
        }
        if (ThemeType.LABEL.equals(themeType)) {
            // matrixCells is decoded a second time as a LabelMatrixCell[][] and replaces whatever
            // the common decode stored in that field.
            ThemeLabel themeLabel = jsonConverter.commonObjectDecoder(input, ThemeLabel.class, setting);
            JSONObject labelObject = new JSONObject(input);
            if (labelObject.has("matrixCells")) {
                themeLabel.matrixCells = (LabelMatrixCell[][]) jsonConverter.toObject(
                        labelObject.optString("matrixCells"),
                        new LabelMatrixCell[][]{}.getClass());
            }
            return themeLabel;
        }
        if (ThemeType.RANGE.equals(themeType)) {
            return (Theme) jsonConverter.commonObjectDecoder(input, ThemeRange.class, setting);
        }
        if (ThemeType.UNIQUE.equals(themeType)) {
            return (Theme) jsonConverter.commonObjectDecoder(input, ThemeUnique.class, setting);
        }
        if (ThemeType.GRIDUNIQUE.equals(themeType)) {
            return (Theme) jsonConverter.commonObjectDecoder(input, ThemeGridUnique.class, setting);
        }
        if (ThemeType.GRIDRANGE.equals(themeType)) {
            return (Theme) jsonConverter.commonObjectDecoder(input, ThemeGridRange.class, setting);
        }
        if (ThemeType.CUSTOM.equals(themeType)) {
            return (Theme) jsonConverter.commonObjectDecoder(input, ThemeCustom.class, setting);
        }
        return null;
    }

    /**
     * Picks the cell subclass by comparing type with each LabelMatrixCellType's text, ignoring
     * case; for example, "symbol" gives LabelSymbolCell. A missing type throws, and an
     * unrecognised one returns null.
     */
    private LabelMatrixCell decodeLabelMatrixCell(String input, DecoderSetting setting) throws JSONException {
        JsonConverter jsonConverter = new JsonConverter();
        JSONObject labelMatrixJson = new JSONObject(input);
        if (!labelMatrixJson.has(TYPE_FIELDNAME)) {
            throw new IllegalArgumentException(
                    messages.getMessage("LayerCollectionDecoderResolver.toObject.LabelMatrixCellType.null"));
        }
        String type = labelMatrixJson.optString(TYPE_FIELDNAME);
        if (LabelMatrixCellType.IMAGE.toString().equalsIgnoreCase(type)) {
            return (LabelMatrixCell) jsonConverter.commonObjectDecoder(input, LabelImageCell.class, setting);
        } else if (LabelMatrixCellType.SYMBOL.toString().equalsIgnoreCase(type)) {
            return jsonConverter.commonObjectDecoder(input, LabelSymbolCell.class, setting);
        } else if (LabelMatrixCellType.THEME.toString().equalsIgnoreCase(type)) {
            return (LabelMatrixCell) jsonConverter.commonObjectDecoder(input, LabelThemeCell.class, setting);
        }
        return null;
    }

    /**
     * 根据图层名字，在JSONArray中寻找层对应的JsonObject
     */
    public static JSONObject getJsonObjectByName(String name, JSONArray lyJsonArray) {
        // Linear scan that returns the first object whose name equals the given one, so with
        // duplicate names the later entries are never found. Non-object entries and objects
        // without a name are skipped, and a JSONException during the scan gives null, the same as
        // no match.
        try {
            int jsonArrayLength = lyJsonArray.length();
            for (int i = 0; i < jsonArrayLength; i++) {
                Object obj = lyJsonArray.get(i);
                if (!(obj instanceof JSONObject)) {
                    continue;
                }
                JSONObject object = (JSONObject) obj;
                if (!object.has(ELEMENT_SIGN_FIELDNAME)) {
                    continue;
                }
                String objectName = object.optString(ELEMENT_SIGN_FIELDNAME);
                if (objectName != null && objectName.equals(name)) {
                    return object;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }


}
