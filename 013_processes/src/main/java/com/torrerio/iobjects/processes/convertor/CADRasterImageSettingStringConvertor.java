/*
 * Serialises a CADRasterImageSetting to a JSON object string and parses it back. Writing copies
 * thirteen settings into a map under fixed keys, and the clip boundary is first converted by
 * Point2DsStringConvertor. Reading parses the JSON and sets the same thirteen fields from those
 * keys, and it decodes the boundary with the same convertor. The key constants are the contract
 * between the two directions, so renaming one breaks reading of strings written earlier.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.torrerio.data.Point3D;
import com.torrerio.data.conversion.CADRasterImageSetting;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title:CADRasterImageSettingStringConverter
 * </p>
 * <p>
 * Description: 设置 CAD 栅格的生成参数
 */
public class CADRasterImageSettingStringConvertor extends TargetStringConvertor<CADRasterImageSetting> {

    /**
     * Keys shared by writing and reading; each names one setting in the JSON object.
     */
    private static final String KEY_IS_PIXEL_CLIP     = "isPixelClip";
    private static final String KEY_WIDTH             = "width";
    private static final String KEY_HEIGHT            = "height";
    private static final String KEY_PIXEL_WIDTH       = "pixelWidth";
    private static final String KEY_PIXEL_HEIGHT      = "pixelHeight";
    private static final String KEY_ROTATION_ANGLE    = "rotationAngle";
    private static final String KEY_CONTRAST          = "contrast";
    private static final String KEY_BRIGHTNESS        = "brightness";
    private static final String KEY_SAVE_PATH         = "savePath";
    private static final String KEY_IS_TRANSPARENT    = "isTransparent";
    private static final String KEY_ORIENTATION       = "orientation";
    private static final String KEY_CLIP_BOUNDARY     = "clipBoundary";
    private static final String KEY_FADE              = "fade";

    @Override
    protected String internalValueTo(CADRasterImageSetting value) {
        // A null setting becomes an empty string, and reading turns that back into a default
        // setting rather than null.
        if (value == null) {
            return "";
        }
        Point2DsStringConvertor point2DsConvertor = new Point2DsStringConvertor();
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_IS_PIXEL_CLIP, value.getIsPixelClip());
        map.put(KEY_WIDTH, value.getWidth());
        map.put(KEY_HEIGHT, value.getHeight());
        map.put(KEY_PIXEL_WIDTH, value.getPixelWidth());
        map.put(KEY_PIXEL_HEIGHT, value.getPixelHeight());
        map.put(KEY_ROTATION_ANGLE, value.getRotationAngle());
        map.put(KEY_CONTRAST, value.getContrast());
        map.put(KEY_BRIGHTNESS, value.getBrightness());
        map.put(KEY_SAVE_PATH, value.getSavePath());
        map.put(KEY_IS_TRANSPARENT, value.getIsTransparent());
        map.put(KEY_ORIENTATION, value.getOrientation());
        // The boundary goes through Point2DsStringConvertor, and reading reverses this by passing
        // the getString value to that convertor's valueOf.
        map.put(KEY_CLIP_BOUNDARY, point2DsConvertor.valueTo(value.getClipBoundary()));
        map.put(KEY_FADE, value.getFade());
        // The property filter keeps every property except those named empty, at any depth, so
        // nested objects such as orientation are written without one; no serializer features are
        // enabled.
        return JSON.toJSONString(map, (PropertyFilter) (target, name, value1) -> !"empty".equals(name),
                new SerializerFeature[0]);
    }

    @Override
    protected CADRasterImageSetting internalValueOf(String value) {
        CADRasterImageSetting cadRasterImageSetting = new CADRasterImageSetting();
        // Null or empty input gives a freshly constructed setting with its default values.
        if (StringUtils.isNullOrEmpty(value)){
            return cadRasterImageSetting;
        }
        Point2DsStringConvertor convertor = new Point2DsStringConvertor();
        JSONObject jsonObject = JSON.parseObject(value);
        cadRasterImageSetting.setIsPixelClip(jsonObject.getBoolean(KEY_IS_PIXEL_CLIP));
        cadRasterImageSetting.setWidth(jsonObject.getDouble(KEY_WIDTH));
        cadRasterImageSetting.setHeight(jsonObject.getDouble(KEY_HEIGHT));
        // Pixel sizes, contrast, brightness and fade are read as integers, while width, height and
        // rotation angle are read as doubles.
        cadRasterImageSetting.setPixelWidth(jsonObject.getInteger(KEY_PIXEL_WIDTH));
        cadRasterImageSetting.setPixelHeight(jsonObject.getInteger(KEY_PIXEL_HEIGHT));
        cadRasterImageSetting.setRotationAngle(jsonObject.getDouble(KEY_ROTATION_ANGLE));
        cadRasterImageSetting.setContrast(jsonObject.getInteger(KEY_CONTRAST));
        cadRasterImageSetting.setBrightness(jsonObject.getInteger(KEY_BRIGHTNESS));
        cadRasterImageSetting.setSavePath(jsonObject.getString(KEY_SAVE_PATH));
        cadRasterImageSetting.setIsTransparent(jsonObject.getBoolean(KEY_IS_TRANSPARENT));
        // Orientation is bound from its nested JSON object into a Point3D.
        cadRasterImageSetting.setOrientation(jsonObject.getObject(KEY_ORIENTATION, Point3D.class));
        cadRasterImageSetting.setClipBoundary(convertor.valueOf(jsonObject.getString(KEY_CLIP_BOUNDARY)));
        cadRasterImageSetting.setFade(jsonObject.getInteger(KEY_FADE));
        return cadRasterImageSetting;
    }

    @Override
    public Class<CADRasterImageSetting> getSourceType() {
        return CADRasterImageSetting.class;
    }
}
