package com.torrerio.services.providers.util;
import com.torrerio.data.ColorDictionary;
import com.torrerio.data.Colors;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasets;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.JoinItems;
import com.torrerio.data.MemRecordset;
import com.torrerio.data.QueryParameter;
import com.torrerio.mapping.FieldValuesDisplayFilter;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerChart;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.LayerHeatmap;
import com.torrerio.mapping.LayerMosaic;
import com.torrerio.mapping.LayerMosaicGroup;
import com.torrerio.mapping.LayerSetting;
import com.torrerio.mapping.LayerSettingGrid;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.LayerSettingType;
import com.torrerio.mapping.LayerSettingVector;
import com.torrerio.services.components.commontypes.ColorSpaceType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.FieldValuesDisplayMode;
import com.torrerio.services.components.commontypes.GridType;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.JoinType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UGCChartLayer;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCHeatmapLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCMosaicImageLayer;
import com.torrerio.services.components.commontypes.UGCMosaicLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * commontypes(云GIS) 和 ugo commontypes 相互转换工具类
 */
public final class CommontypesConversion {

    /**
     * Message keys passed to getMessage below are looked up in this bundle.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.util.CommontypesConversion");
    private static final LocLogger logger = LogUtil.getLocLogger(
            CommontypesConversion.class, resourceManager);
    private static final String DEFAULT_VALUE = "10000";

    /**
     * Returns null for a null rectangle or one whose isValid() is false. Arguments are passed as
     * left, bottom, right, top.
     */
    public static com.torrerio.data.Rectangle2D toRectangle2D(Rectangle2D rectangle2D) {
        com.torrerio.data.Rectangle2D rect2D = null;
        if (rectangle2D != null && rectangle2D.isValid()) {
            rect2D = new com.torrerio.data.Rectangle2D(rectangle2D.getLeft(), rectangle2D.getBottom(),
                    rectangle2D.getRight(), rectangle2D.getTop());
        }
        return rect2D;
    }

    /**
     * fieldInfo and its type must be non-null. The field type is carried over by enum constant
     * name through FieldType.parse.
     */
    public static FieldInfo toFieldInfo(com.torrerio.services.components.commontypes.FieldInfo fieldInfo) {
        FieldInfo info = new FieldInfo();
        info.setName(fieldInfo.name);
        info.setCaption(fieldInfo.caption);
        info.setType((FieldType) FieldType.parse(FieldType.class, fieldInfo.type.name()));
        info.setDefaultValue(fieldInfo.defaultValue);
        info.setMaxLength(fieldInfo.maxLength);
        info.setRequired(fieldInfo.isRequired);
        info.setZeroLengthAllowed(fieldInfo.isZeroLengthAllowed);
        return info;
    }

    public static UGCLayer fromUGOLayer(Layer layer) {
        // Declared as Object and cast per branch. It stays null when the setting type is null or
        // matches none of VECTOR, IMAGE or GRID, or when there is neither a setting nor a theme.
        Object ugcLayer = null;
        // A null layer yields null, not an empty UGCLayer.
        if (layer == null) {
            return null;
        } else {
            LayerSetting layerSetting = layer.getAdditionalSetting();
            // The instanceof checks run before the setting check. Chart, mosaic group, mosaic and
            // heatmap layers therefore never reach the setting or theme branches, and the theme is
            // looked at only when the layer has no additional setting.
            if (layer instanceof LayerChart) {
                ugcLayer = new UGCChartLayer();
            } else if (layer instanceof LayerMosaicGroup) {
                // 镶嵌数据集组图层类型
                ugcLayer = new UGCMosaicLayer();
            } else if (layer instanceof LayerMosaic) {
                // 镶嵌数据集图层类型
                ugcLayer = new UGCMosaicImageLayer();
                // Mosaic display settings come from getLayerSettingImage, not from
                // getAdditionalSetting.
                LayerSettingImage image = (LayerSettingImage)((LayerMosaic)layer).getLayerSettingImage();
                int contrast = image.getContrast();
                int brightness = image.getBrightness();
                ColorSpaceType colorSpaceType = ColorSpaceType.valueOf(
                        ColorSpaceType.class, image.getDisplayColorSpace().name());
                // Colors are copied channel by channel, alpha included. Each color getter must
                // return non-null here, or the copy throws a NullPointerException.
                com.torrerio.services.components.commontypes.Color transColor = new com.torrerio.services.components.commontypes.Color(
                        image.getTransparentColor().getRed(),
                        image.getTransparentColor().getGreen(),
                        image.getTransparentColor().getBlue(),
                        image.getTransparentColor().getAlpha());
                ((UGCMosaicImageLayer) ugcLayer).contrast = contrast;
                ((UGCMosaicImageLayer) ugcLayer).brightness = brightness;
                ((UGCMosaicImageLayer) ugcLayer).displayBandIndexes = image.getDisplayBandIndexes();
                ((UGCMosaicImageLayer) ugcLayer).colorSpaceType = colorSpaceType;
                ((UGCMosaicImageLayer) ugcLayer).transparentColor = transColor;
                ((UGCMosaicImageLayer) ugcLayer).transparentColorTolerance = image.getTransparentColorTolerance();
                ((UGCMosaicImageLayer) ugcLayer).transparent = image.isTransparent();
                //设置背景值、背景值透明、背景色、特殊值、特殊值透明、特殊值颜色
                ((UGCMosaicImageLayer) ugcLayer).backgroundValue = image.getBackgroundValue();
                ((UGCMosaicImageLayer) ugcLayer).backgroundValueTransparent = image.isBackgroundTransparent();
                ((UGCMosaicImageLayer) ugcLayer).imageInterpolationMode = getUGCImageInterpolationMode(image.getImageInterpolationMode());
                com.torrerio.services.components.commontypes.Color transBakLockColor = new com.torrerio.services.components.commontypes.Color(
                        image.getBackgroundColor().getRed(),
                        image.getBackgroundColor().getGreen(),
                        image.getBackgroundColor().getBlue(),
                        image.getBackgroundColor().getAlpha());
                ((UGCMosaicImageLayer) ugcLayer).backgroundValueColor = transBakLockColor;
                ((UGCMosaicImageLayer) ugcLayer).specialValue = image.getSpecialValue();
                ((UGCMosaicImageLayer) ugcLayer).specialValueTransparent = image.isSpecialValueTransparent();
                com.torrerio.services.components.commontypes.Color specialValueColor = new com.torrerio.services.components.commontypes.Color(
                        image.getSpecialValueColor().getRed(),
                        image.getSpecialValueColor().getGreen(),
                        image.getSpecialValueColor().getBlue(),
                        image.getSpecialValueColor().getAlpha());
                ((UGCMosaicImageLayer) ugcLayer).specialValueColor = specialValueColor;

                //设置颜色表
                Colors colorTabel = image.getColorTable();
                // The colors array is created only for a non-empty color table. Otherwise the
                // field keeps whatever default the layer object has.
                if (colorTabel != null && colorTabel.getCount() > 0) {
                    ((UGCMosaicImageLayer) ugcLayer).colors = new com.torrerio.services.components.commontypes.Color[colorTabel.getCount()];
                    for (int tableIndex = 0; tableIndex < colorTabel.getCount(); tableIndex++) {
                        ((UGCMosaicImageLayer) ugcLayer).colors[tableIndex] = new com.torrerio.services.components.commontypes.Color(
                                ((com.torrerio.data.Colors) colorTabel).get(tableIndex).getRed(),
                                ((com.torrerio.data.Colors) colorTabel).get(tableIndex).getGreen(),
                                ((com.torrerio.data.Colors) colorTabel).get(tableIndex).getBlue(),
                                ((com.torrerio.data.Colors) colorTabel).get(tableIndex).getAlpha());
                    }
                }
                //设置颜色字典
                ColorDictionary colorDict = image.getColorDictionary();
                // Keys whose color lookup returns null are skipped, so the map can hold fewer
                // entries than getCount().
                if (colorDict != null && colorDict.getCount() > 0) {
                    ((UGCMosaicImageLayer) ugcLayer).colorDictionary = new HashMap<Double,com.torrerio.services.components.commontypes.Color>();
                    double[] keysArray = colorDict.getKeys();
                    for (int colorDictIndex = 0; colorDictIndex < keysArray.length; colorDictIndex++){
                        Color color = colorDict.getColor(keysArray[colorDictIndex]);
                        if(color != null){
                            ((UGCMosaicImageLayer) ugcLayer).colorDictionary.put(keysArray[colorDictIndex],
                                    new com.torrerio.services.components.commontypes.Color(color.getRed(),
                                            color.getGreen(), color.getBlue(), color.getAlpha()));
                        }
                    }
                }

            } else if(layer instanceof LayerHeatmap){
                ugcLayer = new UGCHeatmapLayer();
                LayerHeatmap tempHeatmapLayer = (LayerHeatmap)layer;
                ((UGCHeatmapLayer)ugcLayer).kernelRadius = tempHeatmapLayer.getKernelRadius();
                ((UGCHeatmapLayer)ugcLayer).maxColor = fromAwtColor(tempHeatmapLayer.getMaxColor());
                ((UGCHeatmapLayer)ugcLayer).minColor = fromAwtColor(tempHeatmapLayer.getMinColor());
                ((UGCHeatmapLayer)ugcLayer).maxValue = tempHeatmapLayer.getMaxValue();
                ((UGCHeatmapLayer)ugcLayer).minValue = tempHeatmapLayer.getMinValue();
                ((UGCHeatmapLayer)ugcLayer).weightField = tempHeatmapLayer.getWeightField();
                // The recordset cursor is moved to the first record and walked to the end. This
                // leaves the heatmap layer's recordset positioned past its last record after the
                // call.
                if(tempHeatmapLayer.getMemRecordset() != null){
                    MemRecordset memRecordset = tempHeatmapLayer.getMemRecordset();
                    memRecordset.moveFirst();
                    // Checking isBOF as well as isEOF ends the loop at once on an empty recordset.
                    while (!memRecordset.isBOF() && !memRecordset.isEOF()) {
                        Geometry geometry = memRecordset.getGeometry();
                        // ArrayUtils.add copies the array and grows it by one, starting from a
                        // one-element array when geometries is still null. geometries stays null
                        // if no record has a geometry.
                        if (geometry != null) {
                            ((UGCHeatmapLayer)ugcLayer).geometries = ArrayUtils.add(((UGCHeatmapLayer)ugcLayer).geometries,
                                    getGeometry(geometry));
                        }
                        memRecordset.moveNext();
                    }
                }
            }else if (layerSetting != null) {
                LayerSettingType type = layerSetting.getType();
                if (type != null) {
                    if (LayerSettingType.VECTOR.equals(type)) {
                        // 矢量类型
                        ugcLayer = new UGCVectorLayer();
                        GeoStyle geoStyle = ((LayerSettingVector) layerSetting).getStyle();
                        if (geoStyle != null) {
                            ((UGCVectorLayer)ugcLayer).style = getStyle(geoStyle);
                        }
                    } else if (LayerSettingType.IMAGE.equals(type)) {
                        // 影像类型
                        ugcLayer = new UGCImageLayer();
                        // Unlike the mosaic branch, the image branch also copies gamma but has no
                        // color table or color dictionary.
                        LayerSettingImage image = (LayerSettingImage) layerSetting;
                        int contrast = image.getContrast();
                        int brightness = image.getBrightness();
                        ColorSpaceType colorSpaceType = ColorSpaceType.valueOf(
                                ColorSpaceType.class, image.getDisplayColorSpace().name());
                        com.torrerio.services.components.commontypes.Color transColor = new com.torrerio.services.components.commontypes.Color(
                                image.getTransparentColor().getRed(), image.getTransparentColor()
                                .getGreen(), image.getTransparentColor().getBlue(),
                                image.getTransparentColor().getAlpha());
                        ((UGCImageLayer) ugcLayer).contrast = contrast;
                        ((UGCImageLayer) ugcLayer).brightness = brightness;
                        ((UGCImageLayer) ugcLayer).displayBandIndexes = image.getDisplayBandIndexes();
                        ((UGCImageLayer) ugcLayer).colorSpaceType = colorSpaceType;
                        ((UGCImageLayer) ugcLayer).transparentColor = transColor;
                        ((UGCImageLayer) ugcLayer).transparentColorTolerance = image.getTransparentColorTolerance();
                        ((UGCImageLayer) ugcLayer).transparent = image.isTransparent();
                        ((UGCImageLayer) ugcLayer).backgroundValue = image.getBackgroundValue();
                        ((UGCImageLayer) ugcLayer).backgroundValueTransparent = image.isBackgroundTransparent();
                        ((UGCImageLayer) ugcLayer).imageInterpolationMode = getUGCImageInterpolationMode(image.getImageInterpolationMode());
                        com.torrerio.services.components.commontypes.Color transBakLockColor = new com.torrerio.services.components.commontypes.Color(
                                image.getBackgroundColor().getRed(), image.getBackgroundColor().getGreen(),
                                image.getBackgroundColor().getBlue(), image.getBackgroundColor().getAlpha());
                        ((UGCImageLayer) ugcLayer).backgroundValueColor = transBakLockColor;
                        ((UGCImageLayer) ugcLayer).specialValue = image.getSpecialValue();
                        ((UGCImageLayer) ugcLayer).specialValueTransparent = image.isSpecialValueTransparent();
                        com.torrerio.services.components.commontypes.Color specialValueColor = new com.torrerio.services.components.commontypes.Color(
                                image.getSpecialValueColor().getRed(), image.getSpecialValueColor().getGreen(),
                                image.getSpecialValueColor().getBlue(), image.getSpecialValueColor().getAlpha());
                        ((UGCImageLayer) ugcLayer).specialValueColor = specialValueColor;
                        ((UGCImageLayer) ugcLayer).gamma = image.getGamma();
                    } else if (LayerSettingType.GRID.equals(type)) {
                        ugcLayer = new UGCGridLayer();
                        LayerSettingGrid grid = (LayerSettingGrid) layerSetting;
                        com.torrerio.services.components.commontypes.Color specialValueColor = null;
                        double specialValue = ((LayerSettingGrid) layerSetting).getSpecialValue();
                        specialValueColor = new com.torrerio.services.components.commontypes.Color(
                                grid.getSpecialValueColor().getRed(), grid.getSpecialValueColor().getGreen(),
                                grid.getSpecialValueColor().getBlue(), grid.getSpecialValueColor().getAlpha());
                        Colors colorTabel = grid.getColorTable();
                        //颜色表设置
                        if (colorTabel != null && colorTabel.getCount() > 0) {
                            ((UGCGridLayer) ugcLayer).colors = new com.torrerio.services.components.commontypes.Color[colorTabel.getCount()];
                            for (int tableIndex = 0; tableIndex < colorTabel.getCount(); tableIndex++) {
                                ((UGCGridLayer) ugcLayer).colors[tableIndex] = new com.torrerio.services.components.commontypes.Color(
                                        ((com.torrerio.data.Colors) colorTabel).get(tableIndex).getRed(),
                                        ((com.torrerio.data.Colors) colorTabel).get(tableIndex).getGreen(),
                                        ((com.torrerio.data.Colors) colorTabel).get(tableIndex).getBlue(),
                                        ((com.torrerio.data.Colors) colorTabel).get(tableIndex).getAlpha());
                            }
                        }
                        //颜色字典设置
                        ColorDictionary colorDict = grid.getColorDictionary();
                        // As in the mosaic branch, null colors are dropped from the dictionary.
                        if (colorDict != null && colorDict.getCount() > 0) {
                            ((UGCGridLayer) ugcLayer).colorDictionary = new HashMap<Double,com.torrerio.services.components.commontypes.Color>();
                            double[] keysArray = colorDict.getKeys();
                            for (int colorDictIndex = 0; colorDictIndex < keysArray.length; colorDictIndex++){
                                Color color = colorDict.getColor(keysArray[colorDictIndex]);
                                if(color != null) {
                                    ((UGCGridLayer) ugcLayer).colorDictionary.put(keysArray[colorDictIndex],
                                            new com.torrerio.services.components.commontypes.Color(color.getRed(),
                                                    color.getGreen(), color.getBlue(), color.getAlpha()));
                                }
                            }
                        }
                        ((UGCGridLayer) ugcLayer).specialValue = specialValue;
                        ((UGCGridLayer) ugcLayer).specialColor = specialValueColor;
                        ((UGCGridLayer) ugcLayer).specialValueTransparent = grid.isSpecialValueTransparent();
                        ((UGCGridLayer) ugcLayer).brightness = grid.getBrightness();
                        ((UGCGridLayer) ugcLayer).contrast = grid.getContrast();
                        ((UGCGridLayer) ugcLayer).imageInterpolationMode = getUGCImageInterpolationMode(grid.getImageInterpolationMode());
                        ((UGCGridLayer) ugcLayer).gamma = grid.getGamma();
                        // gridType is left unset when the grid setting has no type.
                        if(grid.getType() != null){
                            ((UGCGridLayer) ugcLayer).gridType = GridType.valueOf(GridType.class, grid.getType().name());
                        }
                    }
                }
            } else {
                // 判断专题图
                com.torrerio.mapping.Theme theme = layer.getTheme();
                // A layer with neither a setting nor a theme is logged and becomes a plain
                // UGCLayer below.
                if (theme != null) {
                    ugcLayer = new UGCThemeLayer();
                    ((UGCThemeLayer)ugcLayer).theme = getTheme(theme);
                } else {
                    logger.debug(resourceManager.getMessage(
                            "fromUGOLayer.getLayer.getTheme.null", layer.getName()));
                }
            }
        }
        //有些图层可能既没有Setting，也没有Theme
        if (ugcLayer == null) {
            // This fallback keeps the common fields below filled in for layers with no recognised
            // setting and no theme.
            ugcLayer = new UGCLayer();
        }
        // 数据集
        Dataset dataset = layer.getDataset();
        if (dataset != null) {
            // 数据集信息
            DatasetInfo datasetInfo = new DatasetVectorInfo();
            datasetInfo.name = dataset.getName();
            if (dataset.getDatasource() != null) {
                datasetInfo.dataSourceName = dataset.getDatasource().getAlias();
            }
            Datasets datasets = dataset.getDatasource().getDatasets();
            // A point dataset is reported as NETWORKPOINT when getNetworkChildDataset returns a
            // match for its name in the same datasource. Other types are mapped by enum constant
            // name.
            if (dataset.getType().equals(DatasetType.POINT) && getNetworkChildDataset(datasets, dataset.getName()) != null) {
                datasetInfo.type = com.torrerio.services.components.commontypes.DatasetType.NETWORKPOINT;
            } else {
                // Enum.valueOf throws IllegalArgumentException if the data-layer type name has no
                // constant of the same name in the commontypes DatasetType. The same holds for
                // every valueOf-by-name mapping in this class.
                datasetInfo.type = com.torrerio.services.components.commontypes.DatasetType.valueOf(com.torrerio.services.components.commontypes.DatasetType.class,
                        dataset.getType().name());
            }
            com.torrerio.data.Rectangle2D bounds = dataset.getBounds();
            if (bounds != null) {
                datasetInfo.bounds = getRectangle2D(bounds);
            }
            ((UGCLayer)ugcLayer).datasetInfo = datasetInfo;
            // Display filter, order-by and join items are copied only when isVector holds for the
            // dataset.
            if (isVector(dataset)) {
                // 矢量图层设置过滤条件
                QueryParameter queryParameter = layer.getDisplayFilter();
                if (queryParameter != null) {
                    // An empty or null attribute filter leaves displayFilter unset rather than
                    // setting it to an empty string.
                    if (!StringUtils.isEmpty(queryParameter.getAttributeFilter())) {
                        ((UGCLayer)ugcLayer).displayFilter = queryParameter.getAttributeFilter();
                    }
                    String[] orderbyFilter = queryParameter.getOrderBy();
                    if (ArrayUtils.isNotEmpty(orderbyFilter)) {
                        // Two or more order-by fields are joined by orderbyFilterStr. A single
                        // field is trimmed and used directly.
                        if (orderbyFilter.length > 1) {
                            ((UGCLayer)ugcLayer).displayOrderBy = orderbyFilterStr(orderbyFilter);
                        } else {
                            ((UGCLayer)ugcLayer).displayOrderBy = queryParameter.getOrderBy()[0].trim();
                        }
                    }
                    // 矢量图层添加关联信息
                    JoinItems joinItems = queryParameter.getJoinItems();
                    // The array length equals the join count. A null entry still gets an empty
                    // JoinItem, so indexes stay aligned with the source collection.
                    if (joinItems != null && joinItems.getCount() > 0) {
                        int joinItemCount = joinItems.getCount();
                        ((UGCLayer)ugcLayer).joinItems = new JoinItem[joinItemCount];
                        for (int i = 0; i < joinItemCount; i++) {
                            ((UGCLayer)ugcLayer).joinItems[i] = new JoinItem();
                            com.torrerio.data.JoinItem joinItem = joinItems.get(i);

                            if (joinItem != null) {
                                ((UGCLayer)ugcLayer).joinItems[i].foreignTableName = joinItem.getForeignTable();
                                ((UGCLayer)ugcLayer).joinItems[i].joinFilter = joinItem.getJoinFilter();
                                // A join item without a join type keeps joinType unset.
                                if (joinItem.getJoinType() != null) {
                                    ((UGCLayer)ugcLayer).joinItems[i].joinType = JoinType.valueOf(
                                            JoinType.class, joinItem.getJoinType().name());
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A layer without a dataset gets no datasetInfo and no filters. This is only logged at
            // debug level.
            logger.debug(resourceManager.getMessage(
                    "fromUGOLayer.getLayer.getDataset.null", layer.getName()));
        }

        ((UGCLayer)ugcLayer).name = layer.getName();
        ((UGCLayer)ugcLayer).caption = layer.getCaption();
        ((UGCLayer)ugcLayer).description = layer.getDescription();
        ((UGCLayer)ugcLayer).visible = layer.isVisible();
        ((UGCLayer)ugcLayer).queryable = layer.isSelectable();
        ((UGCLayer)ugcLayer).opaqueRate = layer.getOpaqueRate();

        // 图层显示字段
        ((UGCLayer)ugcLayer).representationField = layer.getRepresentationField();
        // 图层完整显示符号
        ((UGCLayer)ugcLayer).completeLineSymbolDisplayed = layer.isCompleteLineSymbolDisplayed();

        // 图层可见比例尺范围设置
        ((UGCLayer)ugcLayer).maxScale = layer.getMaxVisibleScale();
        ((UGCLayer)ugcLayer).minScale = layer.getMinVisibleScale();
        ((UGCLayer)ugcLayer).symbolScalable = layer.isSymbolScalable();
        ((UGCLayer)ugcLayer).minVisibleGeometrySize = layer.getMinVisibleGeometrySize();
        ((UGCLayer)ugcLayer).symbolScale = layer.getSymbolScale();
        ((UGCLayer)ugcLayer).opaqueRate = layer.getOpaqueRate();
        ((UGCLayer)ugcLayer).bounds = getRectangle2D(layer.getBounds());

        // 判断图层组
        if (layer instanceof LayerGroup) {
            ((UGCLayer)ugcLayer).bounds = getGroupBounds((LayerGroup) layer);
            ((UGCLayer)ugcLayer).ugcLayerType = UGCLayerType.LAYERCOLLECTION;
        }

        // The values array is cloned, so later changes to the returned filter do not reach the
        // data-layer filter.
        FieldValuesDisplayFilter fieldValuesDisplayFilter = layer.getFieldValuesDisplayFilter();
        if (fieldValuesDisplayFilter != null) {
            ((UGCLayer)ugcLayer).fieldValuesDisplayFilter = new com.torrerio.services.components.commontypes.FieldValuesDisplayFilter();
            ((UGCLayer)ugcLayer).fieldValuesDisplayFilter.fieldName = fieldValuesDisplayFilter.getFieldName();
            ((UGCLayer)ugcLayer).fieldValuesDisplayFilter.fieldValuesDisplayMode = fieldValuesDisplayFilter.getDisplayMode() == null ? null :
                    FieldValuesDisplayMode.valueOf(fieldValuesDisplayFilter.getDisplayMode().name());
            long[] dataValues = fieldValuesDisplayFilter.getValues();
            ((UGCLayer)ugcLayer).fieldValuesDisplayFilter.values = dataValues == null ? null : dataValues.clone();
        }

        // The clip region is converted only when present. The enabled flag is copied either way.
        GeoRegion geoRegion = layer.getClipRegion();
        if (geoRegion != null) {
            ((UGCLayer)ugcLayer).clipRegion = getGeometry(geoRegion);
        }
        ((UGCLayer)ugcLayer).clipRegionEnabled = layer.isClipRegionEnabled();

        return (UGCLayer) ugcLayer;
    }

    /**
     * Joins multi-field order-by clauses with commas, e.g. {"NAME", "ID DESC"} gives "NAME,ID
     * DESC". Elements are appended as they are and not trimmed, unlike the single-element case in
     * fromUGOLayer.
     */
    protected static String orderbyFilterStr(String[] str) {
        // 设置多字段的排序
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length; i++) {
            builder.append(str[i]).append(",");
        }
        // Every element is followed by an appended comma, so the last comma is always that
        // trailing separator, even when an element itself contains commas.
        return StringUtils.substring(builder.toString(), 0,
                builder.toString().lastIndexOf(","));

    }

    /**
     * 获取图层组的bounds
     */
    private static Rectangle2D getGroupBounds(LayerGroup layerGroup) {
        // Bounds of a layer group are the union of its children's bounds, recursing into nested
        // groups. Children whose bounds convert to null are skipped.
        int groupCount = layerGroup.getCount();
        List<Rectangle2D> rectList = new ArrayList<Rectangle2D>();
        for (int i = 0; i < groupCount; i++) {
            Rectangle2D tempRect = null;
            Layer subLayer = layerGroup.get(i);
            if (subLayer instanceof LayerGroup) {
                tempRect = getGroupBounds((LayerGroup) subLayer);
            } else {
                tempRect = getRectangle2D(subLayer.getBounds());
            }
            if (tempRect != null) {
                rectList.add(tempRect);
            }
        }
        // Returns null when no child contributes bounds, e.g. for an empty group. In fromUGOLayer
        // this overwrites the bounds taken from layer.getBounds().
        if (rectList.size() == 0) {
            return null;
        } else {
            Rectangle2D[] rects = new Rectangle2D[rectList.size()];
            rectList.toArray(rects);
            // The collected rectangles are combined with Rectangle2D.union from the commontypes
            // package.
            return Rectangle2D.union(rects);
        }
    }

}
