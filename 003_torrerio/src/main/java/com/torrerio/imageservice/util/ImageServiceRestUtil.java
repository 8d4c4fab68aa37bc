/*
 * Translates a request's rendering rule into settings on the mosaic layer held by a map's first
 * layer, and supplies tiling helpers that work out world bounds, world width and the starting zoom
 * level and tile for a rectangle. setLayerMosaicRenderingRule writes defaults back into the rule
 * object, then passes it to the single-band or multi-band setter, the no-data and background
 * setters, and finally the stretch and elevation setters. Colors, color tables and value lists
 * arrive as comma- or colon-separated strings and are parsed by the convert helpers at the end of
 * the class. Many parse failures are logged through the shared logger and leave partial or default
 * results instead of being thrown.
 */
package com.torrerio.imageservice.util;

import cn.hutool.core.util.StrUtil;

import com.torrerio.data.ColorDictionary;
import com.torrerio.data.Colors;
import com.torrerio.data.ElevationData;
import com.torrerio.data.ElevationDataType;
import com.torrerio.data.Enum;
import com.torrerio.data.FixedElevationData;
import com.torrerio.data.SRTMV4;
import com.torrerio.data.UserDEM;
import com.torrerio.imageservice.providers.InnerUGCImageServiceProvider;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.mapping.GridFunctionType;
import com.torrerio.mapping.ImageDisplayMode;
import com.torrerio.mapping.ImageStretchOption;
import com.torrerio.mapping.ImageStretchType;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerMosaic;
import com.torrerio.mapping.LayerMosaicGroup;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.ElevationDataOption;
import com.torrerio.services.components.commontypes.GridFuncOption;
import com.torrerio.services.components.commontypes.ImageInterpolationMode;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.commontypes.StretchOption;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.utils.ImageServiceCommonUtil;

import java.awt.Color;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.geotools.referencing.CRS;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.slf4j.cal10n.LocLogger;

/**
 * 影像服务工具类
 *
 */
public class ImageServiceRestUtil {

    private static ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);

    /**
     * Messages come from ImageServiceResource and are logged under the provider class's category;
     * every static method here shares this logger.
     */
    private static LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);

    /**
     * Default values for one band and for three bands, the same strings that
     * setLayerMosaicRenderingRule writes as defaults.
     */
    public static final String STRETCH_DEFAULT_VALUE = "0";

    public static final String COMPOSITE_DEFAULT_VALUE = "0,0,0";

    private ImageServiceRestUtil() {
    }

    /**
     * Returns true when the time is missing or is not a Date, so only Date values are filtered. A
     * Date passes when it lies within startTime..endTime with both ends inclusive: for a range of
     * 10:00 to 11:00, exactly 11:00 is accepted and 11:01 is rejected.
     */
    public static boolean checkImageTimeValid(Instant startTime, Instant endTime, Object imageTime) {
        if (imageTime == null) {
            return true;
        }
        if (imageTime instanceof Date) {
            Instant time = ((Date) imageTime).toInstant();
            return time.compareTo(startTime) >= 0 && time.compareTo(endTime) <= 0;
        } else {
            return true;
        }
    }

    /**
     * Keys of the property map that setSingleBand builds and passes with each grid function.
     */
    private static final String altitudeKey = "Altitude";

    private static final String zFactorKey = "ZFactor";

    private static final String azimuthKey = "Azimuth";

    private static final String gridFuncNameKey = "girdFuncName";

    /**
     * Only its size is read, as the number of zoom levels getViewEntireParams tries, starting from
     * level 0.
     */
    private static List<LODInfo> webMercatorLods = LODUtils.getWebMercatorLODs(0, 23);

    private static final double fullCircleDegrees = 360;

    /**
     * World width used for projected systems; it equals the equatorial circumference 2π × 6378137
     * m.
     */
    private static final double earthCircumferenceMeters = 40075016.68557849;

    /**
     * Returns the geographic world (-180,-90 to 180,90) for codes of zero or below and for
     * geographic systems; projected systems use the envelope GeoTools reports for the CRS.
     */
    public static Rectangle2D getGlobalBounds(int epsgCode) {
        Rectangle2D defaultGlobalBounds = new Rectangle2D(-180, -90, 180, 90);
        if (epsgCode <= 0) {
            return defaultGlobalBounds;
        }
        try {
            // The true flag forces longitude-first axis order, so axis 0 is x and axis 1 is y in
            // the envelope read below.
            CoordinateReferenceSystem sourceCRS = (CoordinateReferenceSystem) CRS.decode("EPSG:" + epsgCode, true);
            if (sourceCRS instanceof GeographicCRS) {
                return defaultGlobalBounds;
            }
            Envelope envelope = CRS.getEnvelope(sourceCRS);
            double left = envelope.getMinimum(0);
            double right = envelope.getMaximum(0);
            double top = envelope.getMaximum(1);
            double bottom = envelope.getMinimum(1);

            // Arguments follow the same left, bottom, right, top order as the default bounds
            // above.
            return new Rectangle2D(left, bottom, right, top);
        } catch (FactoryException e) {
            // A code the CRS factory cannot decode may still have bounds in configuration; only
            // when that lookup also fails is the error logged and the geographic default returned.
            Rectangle2D bounds = ImageServiceCommonUtil.getBoundsByConfig(epsgCode);
            if (bounds != null) {
                return bounds;
            }
            logger.error(ImageServiceResource.GET_GLOBALBOUNDS_ERROR, epsgCode);
            return defaultGlobalBounds;
        }
    }

    /**
     * Finds the first zoom level whose tile size, globalWidth / 2^level, is smaller than both the
     * width and the height of srcRect, and returns {level, row, column} of srcRect's top-left
     * corner in tiles of that size. The result is an empty array when an input is null or no level
     * qualifies. Example in a geographic system (width 360): a 100 x 50 rectangle fails levels 0
     * to 2 (tile sizes 360, 180, 90) and stops at level 3, with a tile size of 45.
     */
    public static int[] getViewEntireParams(Rectangle2D srcRect, Rectangle2D globalBounds, int epsgCode) {
        int[] result = new int[0];
        if (srcRect == null || globalBounds == null) {
            return result;
        }
        double globalWidth = getGlobalWidth(epsgCode);
        for (int level = 0; level < webMercatorLods.size(); level++) {
            double resolution = globalWidth / Math.pow(2, level);
            double visibleWidth = srcRect.width();
            double visibleHeight = srcRect.height();
            if (visibleWidth > resolution && visibleHeight > resolution) {
                double x = (srcRect.getLeft() - globalBounds.getLeft()) / resolution;
                // Rounds away from zero: 2.1 becomes 3 and -2.1 becomes -3, while exact integers
                // stay unchanged.
                x = x > 0 ? Math.ceil(x) : Math.floor(x);
                // Rows count downward from the top edge of the world, so the offset is measured
                // from globalBounds' top rather than its bottom.
                double y = (globalBounds.getTop() - srcRect.getTop()) / resolution;
                y = y > 0 ? Math.ceil(y) : Math.floor(y);
                result = new int[]{level, (int) y, (int) x};
                break;
            }
        }
        return result;
    }

    /**
     * Returns 360 (degrees) for geographic systems and the circumference in meters for projected
     * ones. A code the factory cannot decode counts as projected only if configuration has bounds
     * for it; otherwise the error is logged and the method falls through to 360.
     */
    public static double getGlobalWidth(int epsgCode) {
        CoordinateReferenceSystem sourceCRS = null;
        try {
            sourceCRS = (CoordinateReferenceSystem) CRS.decode("EPSG:" + epsgCode, true);
        } catch (FactoryException e) {
            Rectangle2D bounds = ImageServiceCommonUtil.getBoundsByConfig(epsgCode);
            if (bounds != null) {
                return earthCircumferenceMeters;
            }
            logger.error(ImageServiceResource.GET_GLOBALBOUNDS_ERROR, epsgCode);
        }
        if (sourceCRS != null && !(sourceCRS instanceof GeographicCRS)) {
            return earthCircumferenceMeters;
        }
        return fullCircleDegrees;
    }

    /**
     * Requires the map's first layer to be a LayerMosaicGroup, since it is cast without a check.
     * The rule object is modified in place: missing display mode, bands, no-data and background
     * values are written back into it before the layer is updated, so callers can see the defaults
     * that were applied.
     */
    public static void setLayerMosaicRenderingRule(RenderingRule imageRenderingRule, Map mapObj) {
        if (imageRenderingRule == null) {
            logger.warn("image renderingrule is null.");
            return;
        }
        if (mapObj == null) {
            logger.warn("mapobj is null.");
            return;
        }
        if (mapObj.getLayers().getCount() == 0) {
            logger.warn("mapobj layers count is 0.");
            return;
        }

        // An empty list, not null, is set here, so setColorScheme later takes its non-null branch
        // and keeps the layer's existing color table when no colors are given.
        if (imageRenderingRule.colorScheme == null) {
            imageRenderingRule.colorScheme = new ArrayList<String>();
        }

        Layer mosaicGroupLayer = mapObj.getLayers().get(0);
        // The group's mosaic layer holds the image settings and grid functions that are changed
        // below.
        LayerMosaic mosaicLayer = ((LayerMosaicGroup) mosaicGroupLayer).getMosaicLayer();
        // 图层影像设置
        LayerSettingImage layerSettingImage = (LayerSettingImage) mosaicLayer.getLayerSettingImage();
        // More than one current display band means a composite image: indexes {2,1,0} give
        // COMPOSITE and {0} gives STRETCHED.
        if (null == imageRenderingRule.displayMode) {
            imageRenderingRule.displayMode = layerSettingImage.getDisplayBandIndexes().length > 1 ? RenderingRule.DisplayMode.COMPOSITE : RenderingRule.DisplayMode.STRETCHED;
        }
        boolean isSingleBand = RenderingRule.DisplayMode.STRETCHED.equals(imageRenderingRule.displayMode);
        // Only the stretched case sets the layer's display mode; in the composite case the layer's
        // mode is left as it is.
        if (isSingleBand) {
            layerSettingImage.setDisplayMode(ImageDisplayMode.STRETCHED);
        }
        // 设置显示波段
        if (StringUtils.isBlank(imageRenderingRule.displayBands)) {
            imageRenderingRule.displayBands = isSingleBand ? "0" : "0,1,2";
        }
        // 设置模式前，需要处理异常值
        if ("0".equals(imageRenderingRule.noData) || "0.0".equals(imageRenderingRule.noData) || "0.0000000000".equals(imageRenderingRule.noData)) {
            imageRenderingRule.noData = isSingleBand ? "0" : "0,0,0";
        }
        // Unlike noData, a null background value is also replaced by the zero default.
        if (null == imageRenderingRule.backgroundValue || "0".equals(imageRenderingRule.backgroundValue) || "0.0".equals(imageRenderingRule.backgroundValue) || "0.0000000000".equals(imageRenderingRule.backgroundValue)) {
            imageRenderingRule.backgroundValue = isSingleBand ? "0" : "0,0,0";
        }
        if (isSingleBand) {
            setSingleBand(imageRenderingRule, layerSettingImage, mosaicLayer);
        } else {
            setMultiBand(imageRenderingRule, layerSettingImage);
        }

        // A blank noData skips the layer update and only stores the default in the rule; the
        // background value below is handled the same way.
        if (StringUtils.isNotBlank(imageRenderingRule.noData)) {
            setNoDataValues(imageRenderingRule.noData, imageRenderingRule.noDataColor, imageRenderingRule.noDataTransparent, layerSettingImage, imageRenderingRule.noDataReplace);
        } else {
            imageRenderingRule.noData = isSingleBand ? "0" : "0,0,0";
        }
        if (StringUtils.isNotBlank(imageRenderingRule.backgroundValue)) {

            setBackgroundValues(imageRenderingRule.backgroundValue, imageRenderingRule.backgroundColor, imageRenderingRule.backgroundTransparent, layerSettingImage, imageRenderingRule.backgroundReplace);
        } else {
            imageRenderingRule.backgroundValue = isSingleBand ? "0" : "0,0,0";
        }
        // 设置亮度
        layerSettingImage.setBrightness(imageRenderingRule.brightness);
        // 设置对比度
        layerSettingImage.setContrast(imageRenderingRule.contrast);
        layerSettingImage.setGamma(imageRenderingRule.gamma);

        // Interpolation defaults to nearest neighbor. The request enum is mapped to the layer enum
        // by constant name, so both enums must share their names.
        ImageInterpolationMode imageInterpolationMode = Optional.ofNullable(imageRenderingRule.interpolationMode).orElse(ImageInterpolationMode.NEARESTNEIGHBOR);
        layerSettingImage.setImageInterpolationMode((com.torrerio.mapping.ImageInterpolationMode) Enum.parse(com.torrerio.mapping.ImageInterpolationMode.class,
                imageInterpolationMode.name()));
        setImageStretchOption(imageRenderingRule, layerSettingImage);

        setElevationData(imageRenderingRule, layerSettingImage);
    }

    /**
     * Parses displayBands as a comma list of band indexes. An entry that is not an integer is
     * logged by its position and stays 0, so "2,x,0" yields {2,0,0}.
     */
    protected static void setMultiBand(RenderingRule imageRenderingRule, LayerSettingImage layerSettingImage) {
        // compositeBandIndexes
        String[] compositeBandIndexes = imageRenderingRule.displayBands.split(",");
        int length = compositeBandIndexes.length;
        int[] compositeBandIndex = new int[length];
        for (int i = 0; i < length; i++) {
            try {
                compositeBandIndex[i] = Integer.parseInt(compositeBandIndexes[i].trim());
            } catch (NumberFormatException e) {
                logger.error(ImageServiceResource.PARSE_RENDERINGRULE_DISPLAYBANDS_ERROR, i);
            }
        }
        layerSettingImage.setDisplayBandIndexes(compositeBandIndex);
    }

    /**
     * Expects displayBands to hold a single integer; a list such as "0,1,2" fails to parse, is
     * logged, and leaves the layer's band indexes unchanged. Existing grid functions are always
     * removed, then any in the rule are added in order, and finally the color scheme and the color
     * table are applied.
     */
    protected static void setSingleBand(RenderingRule imageRenderingRule, LayerSettingImage layerSettingImage, LayerMosaic mosaicLayer) {
        // grayIndex
        try {
            int[] grayIndex = new int[1];
            grayIndex[0] = Integer.parseInt(imageRenderingRule.displayBands.trim());
            layerSettingImage.setDisplayBandIndexes(new int[]{grayIndex[0]});
        } catch (NumberFormatException e) {
            logger.error(ImageServiceResource.PARSE_RENDERINGRULE_DISPLAYBANDS_ERROR, 1);
        }
        if (imageRenderingRule.gridFuncOptions != null && imageRenderingRule.gridFuncOptions.length != 0) {
            int count = mosaicLayer.getGridFunctonCount();
            // 移除已有的栅格函数
            for (int i = count - 1; i >= 0; i--) {
                mosaicLayer.removeGridFunction(i);
            }

            Optional.of(imageRenderingRule.gridFuncOptions).filter(gridFuncOptions -> gridFuncOptions.length > 0).ifPresent(gridFuncOptions -> {
                Arrays.asList(gridFuncOptions).forEach(gridFuncOption -> {
                    String cacheGridFuncName = gridFuncOption.girdFuncName;
                    java.util.Map<String, String> gridFunctionBuilder = new HashMap<>();
                    // Each known function gets only the parameters it uses: GFAspect takes
                    // azimuth, GFSlope adds z-factor, GFHillShade adds altitude, and GFOrtho takes
                    // only its name. Any other name gets an empty map but is still passed to
                    // addGridFunction.
                    switch (cacheGridFuncName) {
                        case "GFAspect":
                            gridFunctionBuilder.put(gridFuncNameKey, gridFuncOption.girdFuncName);
                            gridFunctionBuilder.put(azimuthKey, String.valueOf(gridFuncOption.Azimuth));
                            break;
                        case "GFSlope":
                            gridFunctionBuilder.put(gridFuncNameKey, gridFuncOption.girdFuncName);
                            gridFunctionBuilder.put(azimuthKey, String.valueOf(gridFuncOption.Azimuth));
                            gridFunctionBuilder.put(zFactorKey, String.valueOf(gridFuncOption.ZFactor));
                            break;
                        case "GFOrtho":
                            gridFunctionBuilder.put(gridFuncNameKey, gridFuncOption.girdFuncName);
                            break;
                        case "GFHillShade":
                            gridFunctionBuilder.put(gridFuncNameKey, gridFuncOption.girdFuncName);
                            gridFunctionBuilder.put(azimuthKey, String.valueOf(gridFuncOption.Azimuth));
                            gridFunctionBuilder.put(zFactorKey, String.valueOf(gridFuncOption.ZFactor));
                            gridFunctionBuilder.put(altitudeKey, String.valueOf(gridFuncOption.Altitude));
                            break;
                        default:
                            break;
                    }
                    addGridFunction(mosaicLayer, gridFuncOption, gridFunctionBuilder);
                });
            });
        } else {
            int count = mosaicLayer.getGridFunctonCount();
            // 移除已有的栅格函数
            for (int i = count - 1; i >= 0; i--) {
                mosaicLayer.removeGridFunction(i);
            }
        }
        setColorScheme(imageRenderingRule, layerSettingImage);
        setColorTable(imageRenderingRule, layerSettingImage);
    }

    /**
     * 设置color table
     *
     * @param imageRenderingRule ImageRenderingRule
     * @param layerSettingImage  LayerSettingImage
     */
    protected static void setColorTable(RenderingRule imageRenderingRule, LayerSettingImage layerSettingImage) {
        // A null table clears the layer's dictionary. A table whose entries all fail to parse
        // leaves the existing dictionary in place, since only a non-empty map replaces it.
        if (imageRenderingRule.colorTable == null) {
            layerSettingImage.getColorDictionary().clear();
        } else {
            java.util.Map<Double, Color> colorDictionaryMap = getUGOColorDictionary(imageRenderingRule.colorTable);
            // 设置color dictionary值
            ColorDictionary colorDictionary = new ColorDictionary();
            if (colorDictionaryMap.size() > 0) {
                colorDictionaryMap.forEach(colorDictionary::setColor);
                layerSettingImage.setColorDictionary(colorDictionary);
            }
        }
    }

    /**
     * 设置color scheme，是 color table的简化版本
     *
     * @param imageRenderingRule ImageRenderingRule
     * @param layerSettingImage  LayerSettingImage
     */
    protected static void setColorScheme(RenderingRule imageRenderingRule, LayerSettingImage layerSettingImage) {
        // Colors are kept in request order. A text without a comma becomes white, and a comma text
        // with the wrong number of parts is dropped. A parse error stops the loop, but the colors
        // gathered before it are still applied.
        if (imageRenderingRule.colorScheme == null) {
            layerSettingImage.getColorTable().clear();
        } else {
            ArrayList<Color> colorSchemes = new ArrayList<>();
            try {
                Optional.of(imageRenderingRule.colorScheme).filter(value -> !value.isEmpty()).ifPresent(colors -> colors.forEach(colorText -> {
                    Color color = convertToColor(colorText);
                    if (color != null) {
                        colorSchemes.add(color);
                    }
                }));
            } catch (Exception e) {
                logger.error(resourceManager.getMessage(ImageServiceResource.PARSE_RENDERINGRULE_COLORTABLE_ERROR), e);
            }

            Optional.of(colorSchemes).filter(value -> !value.isEmpty()).ifPresent(colors -> {
                Color[] colorDictionary = colors.toArray(new Color[0]);
                Colors colorTable = new Colors(colorDictionary);
                layerSettingImage.setColorTable(colorTable);
            });
        }
    }

    /**
     * Only the parameters that belong to the chosen stretch type are written; any other type sets
     * just the type itself.
     */
    protected static void setImageStretchOption(RenderingRule imageRenderingRule, LayerSettingImage layerSettingImage) {
        // 影像拉伸参数设置
        Optional.ofNullable(imageRenderingRule.stretchOption).ifPresent(stretchOption -> {
            // 未进行拉伸操作设置时取默认值
            if (stretchOption.stretchType == null) {
                // The copy runs the other way here: the layer's current stretch settings are
                // written into the request object, and the layer is left unchanged.
                ImageStretchOption imageStretchOption = layerSettingImage.getImageStretchOption();
                stretchOption.stretchType = StretchOption.StretchType.valueOf(imageStretchOption.getStretchType().name());
                stretchOption.gaussianCoefficient = imageStretchOption.getGaussianStretchRatioFactor();
                stretchOption.stdevCoefficient = imageStretchOption.getStandardDeviationStretchFactor();
                stretchOption.useMedianValue = imageStretchOption.isGaussianStretchMiddleFactor();
                stretchOption.maxPercent = imageStretchOption.getPercentClipStretchMaxPercent();
                stretchOption.minPercent = imageStretchOption.getPercentClipStretchMinPercent();
                return;
            }
            ImageStretchOption imageStretchOption = layerSettingImage.getImageStretchOption();
            /*uGS3D.ImageStretchType 与CommonTypes.StretchType 名称一致，可以通过此种方式转换*/
            ImageStretchType imageStretchType = (ImageStretchType) Enum.parse(ImageStretchType.class, stretchOption.stretchType.name());
            imageStretchOption.setStretchType(imageStretchType);

            double gaussianCoefficient = stretchOption.gaussianCoefficient;
            double stretchMaxPercent = stretchOption.maxPercent;
            double stretchMinPercent = stretchOption.minPercent;
            double standardCoefficient = stretchOption.stdevCoefficient;
            boolean useMedianValue = stretchOption.useMedianValue;

            if (imageStretchType.equals(ImageStretchType.GAUSSIAN)) {
                imageStretchOption.setGaussianStretchRatioFactor(gaussianCoefficient);
                imageStretchOption.setGaussianStretchMiddleFactor(useMedianValue);
            } else if (imageStretchType.equals(ImageStretchType.STANDARDDEVIATION)) {
                imageStretchOption.setStandardDeviationStretchFactor(standardCoefficient);
            } else if (imageStretchType.equals(ImageStretchType.PERCENTCLIP)) {
                imageStretchOption.setPercentClipStretchMinPercent(stretchMinPercent);
                imageStretchOption.setPercentClipStretchMaxPercent(stretchMaxPercent);
            } else if (imageStretchType.equals(ImageStretchType.CLAHE)) {
                imageStretchOption.setCLAHEClipLimit(stretchOption.clipLimit);
                imageStretchOption.setCLAHETileRowSize(stretchOption.rowSize);
                imageStretchOption.setCLAHETileColSize(stretchOption.colSize);
            }
        });
    }

    /**
     * Builds the elevation source named by elevationDataType: a fixed elevation value, SRTMV4 with
     * no extra data, or user DEM data; any other type that valueOf accepts leaves the layer
     * unchanged. The geoid file is set only when non-empty, while the use-geoid flag is always
     * copied.
     */
    private static void setElevationData(RenderingRule imageRenderingRule, LayerSettingImage layerSettingImage) {
        ElevationDataOption elevationDataOption = imageRenderingRule.elevationDataOption;
        if (elevationDataOption == null) {
            return;
        }
        ElevationDataType dataType = ElevationDataType.valueOf(elevationDataOption.elevationDataType);
        ElevationData elevationData = null;
        if (dataType == ElevationDataType.FIXEDELEVATION) {
            FixedElevationData temp = new FixedElevationData();
            temp.setElevationData(elevationDataOption.elevation);
            elevationData = temp;
        } else if (dataType == ElevationDataType.SRTMV4) {
            elevationData = new SRTMV4();
        } else if (dataType == ElevationDataType.USERDEM) {
            UserDEM temp = new UserDEM();
            temp.setElevationData(elevationDataOption.elevationData);
            elevationData = temp;
        }
        if (elevationData == null) {
            return;
        }

        if (StrUtil.isNotEmpty(elevationDataOption.geoidFile)) {
            elevationData.setGeoidFile(elevationDataOption.geoidFile);
        }
        elevationData.setUseGeoid(elevationDataOption.isUseGeoid);
        layerSettingImage.setElevationData(elevationData);
    }

    /**
     * The function type is looked up from the option's name, so the name must be a
     * GridFunctionType constant name; a null option adds nothing.
     */
    private static void addGridFunction(LayerMosaic mosaicLayer, GridFuncOption gridFuncOption, java.util.Map<String, String> properties) {
        Optional.ofNullable(gridFuncOption).ifPresent(option -> mosaicLayer.addGridFunction((GridFunctionType) Enum.parse(GridFunctionType.class, option.girdFuncName),
                properties));
    }

    /**
     * A color string without a comma resolves to white and is applied. Only a comma string with
     * other than three or four parts gives null, which keeps the layer's current no-data color.
     */
    private static void setNoDataValues(String noData, String noDataColor, boolean noDataTransparent, LayerSettingImage layerSettingImage,
                                        boolean noDataReplace) {
        Color noDataValuesColor = convertToColor(noDataColor);
        layerSettingImage.setNoDataValues(convertToDoubleArray(noData));
        Optional.ofNullable(noDataValuesColor).ifPresent(layerSettingImage::setNoDataValueColor);
        layerSettingImage.setNoDataValueTransparent(noDataTransparent);
        layerSettingImage.setNoDataValueReplace(noDataReplace);
    }

    /**
     * Mirrors setNoDataValues for the background value, color, transparency and replace flag.
     */
    private static void setBackgroundValues(String backgroundValue, String backgroundColor, boolean backgroundTransparent,
                                            LayerSettingImage layerSettingImage, boolean imageBackgroundReplace) {
        Color bgValueMap = convertToColor(backgroundColor);
        layerSettingImage.setBackgroundValues(convertToDoubleArray(backgroundValue));
        Optional.ofNullable(bgValueMap).ifPresent(layerSettingImage::setBackgroundColor);
        layerSettingImage.setBackgroundTransparent(backgroundTransparent);
        layerSettingImage.setImageBackgroundReplace(imageBackgroundReplace);

    }

    /**
     * Packs "r,g,b" into one integer as r<<16 | g<<8 | b; for example "255,128,0" gives 16744448.
     * A string without commas is parsed as a plain number. Returns -1 for a blank input, a comma
     * list with other than three parts, or a parse failure.
     */
    public static double convertToColorValue(String rgbValue) {
        double result = -1;
        if (StringUtils.isNotBlank(rgbValue)) {
            try {
                if (rgbValue.contains(",")) {
                    String[] split = rgbValue.split(",");
                    if (split.length == 3) {
                        int r = Integer.parseInt(split[0]);
                        int g = Integer.parseInt(split[1]);
                        int b = Integer.parseInt(split[2]);
                        // For example, 65791 is reduced to 255; values below 65536 are used as
                        // they are.
                        if (b / 256 / 256 > 0) { // b 超过 256 * 256 时取其除以 256 的余数
                            b = b % 256;
                        }
                        result = (r << 16) | (g << 8) | b;
                    }
                } else {
                    result = Double.parseDouble(rgbValue);
                }
            } catch (NumberFormatException e) {
                logger.error(resourceManager.getMessage(ImageServiceResource.PARSE_RENDERINGRULE_COLORTABLE_ERROR), e);
            }
        }

        return result;
    }

    public static double[] convertToDoubleArray(String input) {
        // Mapping "undefined" to "NaN" lets Double.parseDouble accept it, so "undefined,0,255"
        // gives {NaN, 0, 255}. A comma list must have exactly three parts or the result is empty;
        // on a parse error, the values read before it are kept.
        input = input.replace("undefined", "NaN");

        List<Double> result = new ArrayList<Double>();
        if (StringUtils.isNotBlank(input)) {
            try {
                if (input.contains(",")) {
                    String[] split = input.split(",");
                    if (split.length == 3) {
                        result.add(Double.parseDouble(split[0]));
                        result.add(Double.parseDouble(split[1]));
                        result.add(Double.parseDouble(split[2]));
                    }
                } else {
                    result.add(Double.parseDouble(input));
                }
            } catch (NumberFormatException e) {
                logger.error("String convert to double array exception", e);
            }
        }
        return result.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * Reads "r,g,b" or "r,g,b,a". Other part counts give null, and a blank string or one without
     * commas gives opaque white. Parts that are not integers throw NumberFormatException to the
     * caller.
     */
    public static Color convertToColor(String colorString) {
        Color nodataColor = null;
        if (StringUtils.isNotBlank(colorString) && colorString.contains(",")) {
            String[] splitArray = colorString.split(",");
            if (splitArray.length == 3) {
                int r = Integer.parseInt(splitArray[0].trim());
                int g = Integer.parseInt(splitArray[1].trim());
                int b = Integer.parseInt(splitArray[2].trim());
                // Blue values of 20000 and above are unpacked: 33023 gives blue 33023 % 256 = 255
                // and alpha (33023 % 65536) / 256 = 128.
                if (b / 10000 > 1) { // b 较大时其中还编码了 alpha 值
                    nodataColor = new Color(r, g, (b % 256), (b % 65536) / 256);
                } else {
                    nodataColor = new Color(r, g, b);
                }
            } else if (splitArray.length == 4) {
                int r = Integer.parseInt(splitArray[0].trim());
                int g = Integer.parseInt(splitArray[1].trim());
                int b = Integer.parseInt(splitArray[2].trim());
                int alpha = Integer.parseInt(splitArray[3].trim());
                nodataColor = new Color(r, g, b, alpha);
            }
        } else { // 颜色串为空或不含逗号时默认白色
            nodataColor = new Color(255, 255, 255);
        }
        return nodataColor;
    }

    /**
     * Parses "value:color" entries, so "100:255,0,0" maps 100.0 to red. Entries that are blank or
     * do not split into exactly two parts are skipped, and a later entry with the same value
     * overwrites an earlier one. An exception, such as from a non-numeric value, is logged, and
     * the entries read so far are returned.
     */
    public static java.util.Map<Double, Color> getUGOColorDictionary(List<String> colorDic) {
        HashMap<Double, Color> result = new HashMap<>();
        try {
            Optional.ofNullable(colorDic).filter(value -> !value.isEmpty()).ifPresent(value -> value.forEach(colorText -> {
                if (StringUtils.isNotBlank(colorText)) {
                    String[] valueAndColor = colorText.split(":"); // 格式：值:颜色
                    if (valueAndColor.length == 2) {
                        putColorEntry(result, valueAndColor[0], valueAndColor[1]);
                    }
                }
            }));
        } catch (Exception e) {
            logger.error(resourceManager.getMessage(ImageServiceResource.PARSE_RENDERINGRULE_COLORTABLE_ERROR), e);
        }
        return result;
    }

    /**
     * Skips blank colors and colors that convertToColor returns as null. The key is parsed with
     * Double.valueOf, so a non-numeric value throws to the caller's catch.
     */
    private static void putColorEntry(HashMap<Double, Color> result, String value, String color) {
        if (StringUtils.isNotBlank(color)) {
            Color color0 = convertToColor(color);
            if (color0 != null) {
                result.put(Double.valueOf(value), color0);
            }
        }
    }
}
