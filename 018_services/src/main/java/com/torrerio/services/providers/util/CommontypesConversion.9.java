package com.torrerio.services.providers.util;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Size2D;
import com.torrerio.mapping.GraduatedMode;
import com.torrerio.mapping.GraphAxesTextDisplayMode;
import com.torrerio.mapping.ThemeDotDensity;
import com.torrerio.mapping.ThemeGraduatedSymbol;
import com.torrerio.mapping.ThemeGraph;
import com.torrerio.mapping.ThemeGraphTextFormat;
import com.torrerio.mapping.ThemeGraphType;
import com.torrerio.mapping.ThemeGridRange;
import com.torrerio.mapping.ThemeGridUnique;
import com.torrerio.mapping.ThemeRange;
import com.torrerio.mapping.ThemeUnique;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.ThemeGraphItem;
import com.torrerio.services.components.commontypes.ThemeGridRangeItem;
import com.torrerio.services.components.commontypes.ThemeGridUniqueItem;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers that copy commontypes theme and style settings onto caller-supplied mapping
 * objects. The target is changed in place and nothing is returned.
 */
public final class CommontypesConversion {

    private static final ResourceManager RESOURCEMANAGER = new ResourceManager(CommontypesConversion.class.getName());

    /**
     * 将统计专题图的配置信息component类型转换为ugo类型
     * 
     * @param graph
     * @param smThemeGraph
     */
    public static void setThemeGraph(com.torrerio.services.components.commontypes.ThemeGraph graph, ThemeGraph smThemeGraph) {
        // A null target is an error, but a null source leaves the target untouched.
        if (smThemeGraph == null) {
            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeGraph.null"));
        }
        if (graph != null) {
            if (graph.memoryData != null) {
                smThemeGraph.setMemoryData(graph.memoryData);
            }
            if (graph.memoryKeys != null && graph.memoryKeys.length > 0) {
                smThemeGraph.setMemoryKeys(graph.memoryKeys);
            }

            // When isHavingValidItems() is false, only memoryData and memoryKeys are copied. All
            // the offset, axes, size and angle settings below are skipped as well, not just the
            // items.
            if (graph.isHavingValidItems()) {
                int length = graph.items.length;
                // Items replace, not extend, the target's existing items.
                smThemeGraph.clear();

                for (int i = 0; i < length; i++) {
                    ThemeGraphItem item = graph.items[i];
                    if (item != null) {
                        com.torrerio.mapping.ThemeGraphItem graphItem = new com.torrerio.mapping.ThemeGraphItem();
                        // The target has already been cleared, so this exception leaves it holding
                        // only the items added before this one.
                        if (item.uniformStyle == null) {
                            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeGraph.item.uniformStyle.null"));
                        }
                        graphItem.setUniformStyle(getUGOStyle(item.uniformStyle));

                        // Memory values win over an expression. An item with neither is skipped
                        // without error.
                        if (item.memoryDoubleValues != null && item.memoryDoubleValues.length > 0) {
                            graphItem.setMemoryDoubleValues((item.memoryDoubleValues));
                        } else if (item.graphExpression != null && !item.graphExpression.equals("")) {
                            graphItem.setGraphExpression(item.graphExpression);
                        } else {
                            continue;
                        }
                        if (item.caption != null) {
                            graphItem.setCaption(item.caption);
                        }

                        // add reports failure with -1, which is turned into an exception here.
                        int newIndex = smThemeGraph.add(graphItem);
                        if (newIndex == -1) {
                            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeGraph.item.add.invalid"));
                        }
                    }
                }

                smThemeGraph.setOffsetX(graph.offsetX);
                smThemeGraph.setOffsetY(graph.offsetY);
                smThemeGraph.setOffsetFixed(graph.offsetFixed);

                com.torrerio.services.components.commontypes.Color axesColor = graph.axesColor;
                if (axesColor != null) {
                    smThemeGraph.setAxesColor(toAwtColor(axesColor));
                }
                if (graph.axesTextStyle != null) {
                   smThemeGraph.setAxesTextStyle(getUGOTextStyle(graph.axesTextStyle));
                }
                // A non-positive bar width leaves the target's current width unchanged. The same
                // rule applies to maxGraphSize and minGraphSize below.
                double barWidth=graph.barWidth;
                if (barWidth > 0) {
                    smThemeGraph.setBarWidth(barWidth);
                }
                if (graph.graduatedMode != null) {
                    smThemeGraph.setGraduatedMode((GraduatedMode) GraduatedMode.parse(GraduatedMode.class, graph.graduatedMode.name()));
                }
                if (graph.graphTextStyle != null) {
                    smThemeGraph.setGraphTextStyle(getUGOTextStyle(graph.graphTextStyle));
                }
                if (graph.graphTextFormat != null) {
                    smThemeGraph.setGraphTextFormat((ThemeGraphTextFormat) ThemeGraphTextFormat.parse(ThemeGraphTextFormat.class,graph.graphTextFormat.name()));
                }
                if (graph.graphType != null) {
                    smThemeGraph.setGraphType((ThemeGraphType) ThemeGraphType.parse(ThemeGraphType.class,graph.graphType.name()));
                }
                smThemeGraph.setAxesDisplayed(graph.axesDisplayed);
                smThemeGraph.setAxesGridDisplayed(graph.axesGridDisplayed);
                smThemeGraph.setAxesTextDisplayed(graph.axesTextDisplayed);
                // Any mode other than NONE, including a null mode (NONE.equals(null) is false),
                // forces axes text on and overrides the axesTextDisplayed value set just above.
                if (!com.torrerio.services.components.commontypes.GraphAxesTextDisplayMode.NONE.equals(graph.graphAxesTextDisplayMode)) {
                    smThemeGraph.setAxesTextDisplayed(true); 
                }
                if (graph.graphAxesTextDisplayMode != null) { 
                	smThemeGraph.setAxesTextDisplayMode((GraphAxesTextDisplayMode) GraphAxesTextDisplayMode.parse(GraphAxesTextDisplayMode.class, graph.graphAxesTextDisplayMode.name()));
                }
                // Flow is always disabled, whatever the source holds.
                smThemeGraph.setFlowEnabled(false);
                smThemeGraph.setGraphTextDisplayed(graph.graphTextDisplayed);
                smThemeGraph.setLeaderLineDisplayed(graph.leaderLineDisplayed);
                smThemeGraph.setNegativeDisplayed(graph.negativeDisplayed);
                smThemeGraph.setOverlapAvoided(graph.overlapAvoided);

                if (graph.leaderLineStyle != null) {
                    smThemeGraph.setLeaderLineStyle(CommontypesConversion.getUGOStyle(graph.leaderLineStyle));
                }
                if (graph.maxGraphSize > 0) {
                    smThemeGraph.setMaxGraphSize(graph.maxGraphSize);
                }
                if (graph.minGraphSize > 0) {
                    smThemeGraph.setMinGraphSize(graph.minGraphSize);
                }
                smThemeGraph.setGraphSizeFixed(graph.graphSizeFixed);
                smThemeGraph.setRoseAngle(graph.roseAngle);
                smThemeGraph.setStartAngle(graph.startAngle);
            }
        }
    }

    /**
     * 将分段专题图的配置信息component类型转换为ugo类型
     * 
     * @param range
     * @param smThemeRange
     */
    public static void setThemeRange(com.torrerio.services.components.commontypes.ThemeRange range, ThemeRange smThemeRange) {
        // A null target throws, and a null source is a no-op. An empty rangeExpression throws
        // after memoryData may already have been set.
        if (smThemeRange == null) {
            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeRange.null"));
        }
        if (range != null) {
            if (range.memoryData != null) {
                smThemeRange.setMemoryData(range.memoryData);
            }
            if (range.rangeExpression != null && range.rangeExpression.length() > 0) {
                smThemeRange.setRangeExpression(range.rangeExpression);
            } else {
                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeRange.rangeExpression.null"));
            }
            // A non-positive precision is replaced by 0.1 and written back into the caller's range
            // object, not only into the target.
            if (range.precision <= 0) {
                range.precision = 0.1;
            }
            smThemeRange.setPrecision(range.precision);
            // Sorting happens before items are checked and copied, so the target receives items in
            // ascending start order whatever order the caller sent.
            sortRangeItems(range);

            if (range.isHavingValidItems()) {
                int length = range.items.length;
                // When the counts match, existing target items are updated in place by index, so
                // anything the copy does not set survives. Otherwise the target is cleared and
                // every item is rebuilt and appended.
                boolean isMatchItermCount = (length == smThemeRange.getCount());
                // 如果客户端传过来的分段数和服务端维护的分段数不匹配，则清空sm5端的分段项
                if (!isMatchItermCount) {
                  smThemeRange.clear();
                }
                for (int i = 0; i < length; i++) {
                    ThemeRangeItem item = range.items[i];
                    if (item != null) {
                        if (isMatchItermCount) {
                            copyThemeRangeItem(item,smThemeRange.getItem(i));
                        }else{
                            com.torrerio.mapping.ThemeRangeItem rangeItem = new com.torrerio.mapping.ThemeRangeItem();
                            copyThemeRangeItem(item, rangeItem);
                            if (!smThemeRange.addToTail(rangeItem)) {
                                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeRange.addToTail.faild"));
                            }
                        }
                    }
                }
            } else if (range.items != null && range.items.length > 0){
            	int length = range.items.length;
            	int count = smThemeRange.getCount();
            	if (count > 0) {
	            	for(int i = 0; i < length && i < count; i++) {
	            		ThemeRangeItem item = range.items[i];
	            		if (item != null) {
	            			copyThemeRangeItem(item,smThemeRange.getItem(i));
	            		}
	            	}
            	}
            }
        }
    }

    /**
     * Bubble sort of range.items by start, ascending, in place on the source object. Swaps happen
     * only on strictly greater starts, so items with equal starts keep their order. For example,
     * starts 10, 0, 5 become 0, 5, 10.
     */
    private static void sortRangeItems(com.torrerio.services.components.commontypes.ThemeRange range) {
        ThemeRangeItem[] items = range.items;
        if (items == null) {
            return;
        }
        for (int i = items.length - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                ThemeRangeItem temp = null;
                if (items[j].start > items[j + 1].start) {
                    temp = items[j];
                    items[j] = items[j + 1];
                    items[j + 1] = temp;
                }
            }
        }
    }

    /**
     * An empty caption or null style keeps what the target item already has. Visibility, start and
     * end are always overwritten.
     */
    private static void copyThemeRangeItem(ThemeRangeItem item,com.torrerio.mapping.ThemeRangeItem rangeItem) {
        if (StringUtils.isNotEmpty(item.caption)) {
            rangeItem.setCaption(item.caption);
        }
        if (item.style != null) {
            GeoStyle geoStyle = rangeItem.getStyle();
            setStyle(item.style, geoStyle);
        }
        rangeItem.setVisible(item.visible);
        rangeItem.setStart(item.start);
        rangeItem.setEnd(item.end);
    }

    /**
     * 将单值专题图的配置信息component类型转换为ugo类型
     *
     * @param smThemeUnique
     * @param smThemeUnique2
     */
    public static void setThemeUnique(com.torrerio.services.components.commontypes.ThemeUnique smThemeUnique, ThemeUnique smThemeUnique2) {
        if (smThemeUnique2 == null) {
            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeUnique.null"));
        }

        if (smThemeUnique != null) {
            if (smThemeUnique.memoryData != null) {
                smThemeUnique2.setMemoryData(smThemeUnique.memoryData);
            }
            String uniqueExpression = smThemeUnique.uniqueExpression;
            if (uniqueExpression != null && uniqueExpression.length() > 0) {
                smThemeUnique2.setUniqueExpression(uniqueExpression);
            } else {
                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeUnique.themeUnique.expression.null"));
            }
            smThemeUnique2.setDefaultStyle(CommontypesConversion.getUGOStyle(smThemeUnique.defaultStyle));
            // A null or empty expression clears the target's expression to "" instead of keeping
            // the old one.
            if(smThemeUnique.customMarkerAngleExpression!= null && smThemeUnique.customMarkerAngleExpression.length() > 0) {
            	 smThemeUnique2.setCustomMarkerAngleExpression(smThemeUnique.customMarkerAngleExpression);
            }else {
               smThemeUnique2.setCustomMarkerAngleExpression("");
            }
            if(smThemeUnique.customMarkerSizeExpression!= null && smThemeUnique.customMarkerSizeExpression.length() > 0) {
           	  smThemeUnique2.setCustomMarkerSizeExpression(smThemeUnique.customMarkerSizeExpression);
            }else {
               smThemeUnique2.setCustomMarkerSizeExpression("");
            }

            if (smThemeUnique.isHavingValidItems()) {
                int len = smThemeUnique.items.length;
                // The target's state is copied before it is cleared so each new item can keep the
                // old item's isFixedColorOfSVG flag. Old and new items are matched by index, and
                // only when the old count equals the new items length, with null entries counted.
                com.torrerio.mapping.ThemeUnique oldThemeUnique=new com.torrerio.mapping.ThemeUnique(smThemeUnique2);
                smThemeUnique2.clear();
                for (int i = 0; i < len; i++) {
                    ThemeUniqueItem item = smThemeUnique.items[i];
                    if (item != null) {
                        com.torrerio.mapping.ThemeUniqueItem uniqueItem = new com.torrerio.mapping.ThemeUniqueItem();
                        if (item.caption != null && item.caption.length() > 0) {
                            uniqueItem.setCaption(item.caption);
                        }
                        if (item.style != null) {
                            GeoStyle geoStyle = getUGOStyle(item.style);
                            if(oldThemeUnique.getCount()==len){
                                geoStyle.setFixedColorOfSVG(oldThemeUnique.getItem(i).getStyle().isFixedColorOfSVG());
                            }
                            uniqueItem.setStyle(geoStyle);
                        }
                        uniqueItem.setVisible(item.visible);

                        if (item.unique != null) {
                            uniqueItem.setUnique(item.unique);
                        }
                        int newIndex = smThemeUnique2.add(uniqueItem);
                        if (newIndex == -1) {
                            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeUnique.addThemeUniqueItem.faild"));
                        }
                    }
                }
                // The temporary copy is released once every item has been added.
                oldThemeUnique.dispose();
            }
        }
    }

    /**
     * 将点密度专题图的配置信息component类型转换为ugo类型
     * 
     * @param smThemeDotDensity
     * @param espThemeDotDensity
     */
    public static void setThemeDotDensity(com.torrerio.services.components.commontypes.ThemeDotDensity smThemeDotDensity, ThemeDotDensity espThemeDotDensity) {
        // Unlike the other setters, a null argument on either side is ignored here rather than
        // rejected. memoryData is copied even when null.
        if ((smThemeDotDensity != null) && (espThemeDotDensity != null)) {
            String dotExpression = smThemeDotDensity.dotExpression;

            if ((dotExpression == null) || (0 == dotExpression.length())) {
                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeDotDensity.themeDotDensity.dotExpression.null"));
            }

            espThemeDotDensity.setMemoryData(smThemeDotDensity.memoryData);
            espThemeDotDensity.setDotExpression(dotExpression);
            espThemeDotDensity.setValue(smThemeDotDensity.value);
            setStyle(smThemeDotDensity.style, espThemeDotDensity.getStyle());
        }
    }

    /**
     * 将 style 中的样式设置信息设置到 geoStyle 中
     * 
     * @param style
     * @param geoStyle
     */
    public static void setStyle(Style style, GeoStyle geoStyle) {
        // A null style or null geoStyle makes this a no-op. Null colours and negative IDs or
        // widths act as "leave unchanged" markers.
        if (style == null || geoStyle == null) {
            return;
        }
        if (style.fillBackColor != null) {
            geoStyle.setFillBackColor(toAwtColor(style.fillBackColor));
        }
        geoStyle.setFillBackOpaque(style.fillBackOpaque);
        if (style.fillForeColor != null) {
            geoStyle.setFillForeColor(toAwtColor(style.fillForeColor));
        }
        geoStyle.setFillGradientAngle(style.fillGradientAngle);
        if (style.fillGradientMode != null) {
            geoStyle.setFillGradientMode((com.torrerio.data.FillGradientMode) com.torrerio.data.FillGradientMode.parse(com.torrerio.data.FillGradientMode.class, style.fillGradientMode.name()));
        }
        geoStyle.setFillGradientOffsetRatioX(style.fillGradientOffsetRatioX);
        geoStyle.setFillGradientOffsetRatioY(style.fillGradientOffsetRatioY);
        geoStyle.setFillOpaqueRate(style.fillOpaqueRate);
        // A negative fill symbol ID keeps the existing fill symbol.
        if (style.fillSymbolID >= 0) {
            geoStyle.setFillSymbolID(style.fillSymbolID);
        }
        if (style.lineColor != null) {
            geoStyle.setLineColor(toAwtColor(style.lineColor));
        }
        // The line symbol ID is copied without any range check, unlike the fill and marker IDs.
        geoStyle.setLineSymbolID(style.lineSymbolID);
        if (style.lineWidth >= 0) {
            geoStyle.setLineWidth(style.lineWidth);
        }
        geoStyle.setMarkerAngle(style.markerAngle);
        // 宽高不同且都为正时按宽高设置符号大小，否则按 markerSize 设置
        if (!Tool.equal(style.markerWidth, style.markerHeight) && style.markerWidth > 0 && style.markerHeight > 0) {
            geoStyle.setMarkerSize(new Size2D(style.markerWidth, style.markerHeight));
        } else if (style.markerSize >= 0) {
            geoStyle.setMarkerSize(new Size2D(style.markerSize, style.markerSize));
        }
        // -1 is accepted and passed through, and only values below -1 keep the existing marker
        // symbol.
        if (style.markerSymbolID >= -1) {
            geoStyle.setMarkerSymbolID(style.markerSymbolID);
        }
    }

    /**
     * 将分级符号专题图的配置信息component类型转换为ugo类型
     * 
     * @param themeGraduatedSymbol
     * @param smThemeGraduatedSymbol
     */
    public static void setThemeGraduatedSymbol(com.torrerio.services.components.commontypes.ThemeGraduatedSymbol themeGraduatedSymbol, ThemeGraduatedSymbol smThemeGraduatedSymbol) {
        if (smThemeGraduatedSymbol == null) {
            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeGraduatedSymbol.null"));
        }
        if (themeGraduatedSymbol != null) {
            if (themeGraduatedSymbol.memoryData != null) {
                smThemeGraduatedSymbol.setMemoryData(themeGraduatedSymbol.memoryData);
            }
            String expression = themeGraduatedSymbol.expression;
            if (expression != null && expression.length() > 0) {
                smThemeGraduatedSymbol.setExpression(expression);
            } else {
                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeGraduatedSymbol.themeGraduatedSymbol.expression.null"));
            }
            // Flow is always disabled for graduated symbols too.
            smThemeGraduatedSymbol.setFlowEnabled(false);
            smThemeGraduatedSymbol.setLeaderLineDisplayed(themeGraduatedSymbol.leaderLineDisplayed);
            smThemeGraduatedSymbol.setNegativeDisplayed(themeGraduatedSymbol.negativeDisplayed);
            smThemeGraduatedSymbol.setOffsetFixed(themeGraduatedSymbol.offsetFixed);
            smThemeGraduatedSymbol.setZeroDisplayed(themeGraduatedSymbol.zeroDisplayed);

            if (themeGraduatedSymbol.leaderLineStyle != null) {
                smThemeGraduatedSymbol.setLeaderLineStyle(getUGOStyle(themeGraduatedSymbol.leaderLineStyle));
            }
            if (themeGraduatedSymbol.negativeStyle != null) {
                smThemeGraduatedSymbol.setNegativeStyle(getUGOStyle(themeGraduatedSymbol.negativeStyle));
            }
            if (themeGraduatedSymbol.offsetX != null) {
                smThemeGraduatedSymbol.setOffsetX(themeGraduatedSymbol.offsetX);
            }
            if (themeGraduatedSymbol.offsetY != null) {
                smThemeGraduatedSymbol.setOffsetY(themeGraduatedSymbol.offsetY);
            }
            if (themeGraduatedSymbol.positiveStyle != null) {
                smThemeGraduatedSymbol.setPositiveStyle(getUGOStyle(themeGraduatedSymbol.positiveStyle));
            }

            smThemeGraduatedSymbol.setGraduatedMode((GraduatedMode) GraduatedMode.parse(GraduatedMode.class, themeGraduatedSymbol.graduatedMode.name()));
            if (themeGraduatedSymbol.zeroStyle != null) {
                smThemeGraduatedSymbol.setZeroStyle(getUGOStyle(themeGraduatedSymbol.zeroStyle));
            }
            // A non-positive base value keeps the target's current base value.
            if (themeGraduatedSymbol.baseValue > 0) {
                smThemeGraduatedSymbol.setBaseValue(themeGraduatedSymbol.baseValue);
            }

        }
    }

    /**
     * 将栅格分段专题图的配置信息设置到 {@link ThemeGridRange} 中
     * 
     * @param smThemeGridRange
     * @param ugoThemeGridRange
     * 
     */
    public static void setThemeGridRange(com.torrerio.services.components.commontypes.ThemeGridRange smThemeGridRange, ThemeGridRange ugoThemeGridRange) {
        // Either argument being null makes this a no-op.
        if (smThemeGridRange == null || ugoThemeGridRange == null) {
            return;
        }
        // 当等差分段大于0 并且 items 为空时,不用清空专题图
        if (!(smThemeGridRange.rangeParameter > 0) || !ArrayUtils.isEmpty(smThemeGridRange.items)) {
            ugoThemeGridRange.clear();
        }

        ThemeGridRangeItem[] items = smThemeGridRange.items;
        if (items != null && items.length != 0) {
            ugoThemeGridRange.clear();
            for (int i = 0; i < items.length; i++) {
                ThemeGridRangeItem item = items[i];
                if (item != null) {
                    com.torrerio.mapping.ThemeGridRangeItem ugoItem = new com.torrerio.mapping.ThemeGridRangeItem();
                    copyThemeGridRangeItem(item, ugoItem);
                    // Each item after the first is appended only when its start equals the end of
                    // the target item at index i - 1. Items that do not continue the chain are
                    // dropped without error. For example, [0,10], [10,20], [25,30] keeps the first
                    // two only.
                    if (i == 0 || Tool.equal(ugoThemeGridRange.getItem(i - 1).getEnd(), ugoItem.getStart())) {
                        ugoThemeGridRange.addToTail(ugoItem);
                    }
                }
            }
        }
        if (smThemeGridRange.memoryData != null) {
            // Entries go into a new map, so later changes to the caller's map do not reach the
            // target. A null source map also sets null on the target.
            Map memoryData = new HashMap<>();
            memoryData.putAll(smThemeGridRange.memoryData);
            ugoThemeGridRange.setMemoryData(memoryData);
        } else {
            ugoThemeGridRange.setMemoryData(null);
        }
        // reverseColor is applied once and then reset on the source, so passing the same source
        // object again does not flip the colours back.
        if (smThemeGridRange.reverseColor) {
            ugoThemeGridRange.reverseColor();
            smThemeGridRange.reverseColor = false;
        }
        ugoThemeGridRange.setSpecialValueTransparent(smThemeGridRange.specialValueTransparent);
        ugoThemeGridRange.setThemeSpecialValue(smThemeGridRange.specialValue);
    }

    private static void copyThemeGridRangeItem(ThemeGridRangeItem item, com.torrerio.mapping.ThemeGridRangeItem ugoItem) {
        if (item.caption != null && item.caption.length() > 0) {
            ugoItem.setCaption(item.caption);
        }
        if (item.color != null) {
            ugoItem.setColor(toAwtColor(item.color));
        }
        ugoItem.setEnd(item.end);
        ugoItem.setStart(item.start);
        ugoItem.setVisible(item.visible);
    }

    /**
     * 将栅格单值专题图的配置信息设置到{@link com.torrerio.mapping.ThemeGridUnique}中
     * 
     * @param smThemeGridUnique
     * @param ugoThemeGridUnique
     */
    public static void setThemeGridUnique(com.torrerio.services.components.commontypes.ThemeGridUnique smThemeGridUnique, ThemeGridUnique ugoThemeGridUnique) {
        if (smThemeGridUnique == null || ugoThemeGridUnique == null) {
            return;
        }
        // An empty or null items array keeps the target's existing items. Otherwise they are
        // replaced in source order.
        if (ArrayUtils.isNotEmpty(smThemeGridUnique.items)) {
            ugoThemeGridUnique.clear();
            int length = smThemeGridUnique.items.length;
            for (int i = 0; i < length; i++) {
                ThemeGridUniqueItem item = smThemeGridUnique.items[i];
                if (item != null) {
                    com.torrerio.mapping.ThemeGridUniqueItem ugoItem = new com.torrerio.mapping.ThemeGridUniqueItem();
                    ugoItem.setCaption(item.caption);
                    ugoItem.setUnique(item.unique);
                    ugoItem.setVisible(item.visible);
                    ugoItem.setColor(toAwtColor(item.color));
                    ugoThemeGridUnique.add(ugoItem);
                }
            }
        }
        // A null default colour keeps the target's current default colour.
        if (smThemeGridUnique.defaultcolor != null) {
            ugoThemeGridUnique.setDefaultColor(toAwtColor(smThemeGridUnique.defaultcolor));
        }
        ugoThemeGridUnique.setSpecialValueTransparent(smThemeGridUnique.specialValueTransparent);
        ugoThemeGridUnique.setSpecialValue(smThemeGridUnique.specialValue);
    }

    /**
     * 将 smRect 的属性值复制到新对象中并返回
     * 
     * @param smRect
     * @return Rectangle2D 并返回新对象中的属性值
     */
    public static Rectangle2D getRectangle2D(com.torrerio.data.Rectangle2D smRect) {
        // Arguments go in left, bottom, right, top order. A null rectangle throws
        // NullPointerException.
        return new Rectangle2D(smRect.getLeft(), smRect.getBottom(), smRect.getRight(), smRect.getTop());
    }
    
    /**
     * 将 rect 的属性值复制到 SuperMap UGO 对象中并返回
     * 
     * @param rect
     * @return com.torrerio.data.Rectangle2D 并返回新对象中的属性值
     */
    public static com.torrerio.data.Rectangle2D getUGORectangle2D(Rectangle2D rect) {
        // Same left, bottom, right, top order as getRectangle2D. A null rect throws
        // NullPointerException.
        return new com.torrerio.data.Rectangle2D(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
    }
}
