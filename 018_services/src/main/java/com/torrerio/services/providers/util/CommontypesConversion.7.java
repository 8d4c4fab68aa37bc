package com.torrerio.services.providers.util;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.TextStyle;
import com.torrerio.mapping.GraduatedMode;
import com.torrerio.mapping.GraphAxesTextDisplayMode;
import com.torrerio.mapping.LabelBackShape;
import com.torrerio.mapping.LabelMatrix;
import com.torrerio.mapping.LabelMatrixImageCell;
import com.torrerio.mapping.LabelMatrixSymbolCell;
import com.torrerio.mapping.OverLengthLabelMode;
import com.torrerio.mapping.ThemeCustom;
import com.torrerio.mapping.ThemeDotDensity;
import com.torrerio.mapping.ThemeGraduatedSymbol;
import com.torrerio.mapping.ThemeGraph;
import com.torrerio.mapping.ThemeGraphTextFormat;
import com.torrerio.mapping.ThemeGraphType;
import com.torrerio.mapping.ThemeLabel;
import com.torrerio.mapping.ThemeLabelUniqueItems;
import com.torrerio.mapping.ThemeRange;
import com.torrerio.mapping.ThemeUnique;
import com.torrerio.services.components.commontypes.AlongLineDirection;
import com.torrerio.services.components.commontypes.GraphTextFormat;
import com.torrerio.services.components.commontypes.LabelImageCell;
import com.torrerio.services.components.commontypes.LabelMatrixCell;
import com.torrerio.services.components.commontypes.LabelOverLengthMode;
import com.torrerio.services.components.commontypes.LabelSymbolCell;
import com.torrerio.services.components.commontypes.LabelThemeCell;
import com.torrerio.services.components.commontypes.ThemeGraphItem;
import com.torrerio.services.components.commontypes.ThemeLabelItem;
import com.torrerio.services.components.commontypes.ThemeLabelUniqueItem;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.util.ResourceManager;

/**
 * 实现 components 公共类型与 UGO 对象之间的一些转换
 *
 */

public final  class CommontypesConversion {
	private static  final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.util.CommontypesConversion");
	
	/**
	 * Copies each expression that is not null; a null expression leaves the target field at its
	 * default. The argument must not be null.
	 */
	public static com.torrerio.services.components.commontypes.ThemeCustom getThemeCustom(ThemeCustom ugoThemeCustom) {
		com.torrerio.services.components.commontypes.ThemeCustom themeCustom = new com.torrerio.services.components.commontypes.ThemeCustom();
		if (ugoThemeCustom.getFillBackColorExpression() != null) {
			themeCustom.fillBackColorExpression = ugoThemeCustom.getFillBackColorExpression();
		}
		if (ugoThemeCustom.getFillForeColorExpression()!= null) {
			themeCustom.fillForeColorExpression = ugoThemeCustom.getFillForeColorExpression();
		}
		if (ugoThemeCustom.getFillGradientAngleExpression()!= null) {
			themeCustom.fillGradientAngleExpression = ugoThemeCustom.getFillGradientAngleExpression();
		}
		if (ugoThemeCustom.getFillGradientModeExpression() != null) {
			themeCustom.fillGradientModeExpression = ugoThemeCustom.getFillGradientModeExpression();
		}
		if (ugoThemeCustom.getFillGradientOffsetRatioXExpression() != null) {
			themeCustom.fillGradientOffsetRatioXExpression = ugoThemeCustom.getFillGradientOffsetRatioXExpression();
		}
		if (ugoThemeCustom.getFillGradientOffsetRatioYExpression() != null
				) {
			themeCustom.fillGradientOffsetRatioYExpression = ugoThemeCustom.getFillGradientOffsetRatioYExpression();
		}
		if (ugoThemeCustom.getFillOpaqueRateExpression() != null) {
			themeCustom.fillOpaqueRateExpression = ugoThemeCustom.getFillOpaqueRateExpression();
		}
		if (ugoThemeCustom.getFillSymbolIDExpression() != null) {
			themeCustom.fillSymbolIDExpression = ugoThemeCustom.getFillSymbolIDExpression();
		}
		if (ugoThemeCustom.getLineColorExpression() != null) {
			themeCustom.lineColorExpression = ugoThemeCustom.getLineColorExpression();
		}
		if (ugoThemeCustom.getMarkerAngleExpression() != null) {
			themeCustom.markerAngleExpression = ugoThemeCustom.getMarkerAngleExpression();
		}
		if (ugoThemeCustom.getMarkerSizeExpression() != null) {
			themeCustom.markerSizeExpression = ugoThemeCustom.getMarkerSizeExpression();
		}
		if (ugoThemeCustom.getMarkerSymbolIDExpression() != null) {
			themeCustom.markerSymbolIDExpression = ugoThemeCustom.getMarkerSymbolIDExpression();
		}
		if (ugoThemeCustom.getLineSymbolIDExpression() != null) {
			themeCustom.lineSymbolIDExpression = ugoThemeCustom.getLineSymbolIDExpression();
		}
		if (ugoThemeCustom.getLineWidthExpression() != null) {
			themeCustom.lineWidthExpression = ugoThemeCustom.getLineWidthExpression();
		}
		return themeCustom;
	}
	
	/**
	 * Converts a UGO label theme into its components form. The argument must not be null. Optional
	 * parts such as back style, shape, direction, matrix, overlength mode and items are set only
	 * when present, so the target keeps its defaults otherwise.
	 */
	public static com.torrerio.services.components.commontypes.ThemeLabel getThemeLabel(ThemeLabel ugoThemeLabel) {
		com.torrerio.services.components.commontypes.ThemeLabel themeLabel = new com.torrerio.services.components.commontypes.ThemeLabel();
		if(ugoThemeLabel.getBackStyle() != null){
			themeLabel.backStyle =getStyle(ugoThemeLabel.getBackStyle());
		}
		LabelBackShape shape = ugoThemeLabel.getBackShape();
		if (shape != null) {
			// Enums are mapped by constant name. A UGO constant with no components constant of the
			// same name makes valueOf throw IllegalArgumentException, and the graph and
			// graduated-symbol conversions depend on the same rule.
			themeLabel.labelBackShape = com.torrerio.services.components.commontypes.LabelBackShape.valueOf(
					com.torrerio.services.components.commontypes.LabelBackShape.class, shape.name());
		}
		themeLabel.alongLine = ugoThemeLabel.isAlongLine();
		themeLabel.angleFixed = ugoThemeLabel.isAngleFixed();
		// Always false, whatever the source theme holds. The graduated-symbol and graph
		// conversions do the same.
		themeLabel.flowEnabled = false;
		if (ugoThemeLabel.getAlongLineDirection() != null) {
			themeLabel.alongLineDirection =AlongLineDirection.valueOf(ugoThemeLabel.getAlongLineDirection().name());
		}
		if (ugoThemeLabel.getLabels() != null) {
			LabelMatrix labelMatrix = ugoThemeLabel.getLabels();
			// Sized columns first, so matrixCells[i][j] is column i, row j, in the same order as
			// labelMatrix.get(i, j). A cell that is none of the three handled types stays null.
			themeLabel.matrixCells = new LabelMatrixCell[labelMatrix.getColumnCount()][labelMatrix.getRowCount()];
			for (int i = 0; i < labelMatrix.getColumnCount(); i++) {
				for (int j = 0; j < labelMatrix.getRowCount(); j++) {
					Object object = labelMatrix.get(i, j);
					if (object instanceof LabelMatrixImageCell) {
						themeLabel.matrixCells[i][j] = toLabelImageCell((LabelMatrixImageCell) object);
					} else if (object instanceof LabelMatrixSymbolCell) {
						themeLabel.matrixCells[i][j] = toLabelSymbolCell((LabelMatrixSymbolCell) object);
					} else if (object instanceof ThemeLabel) {
						LabelThemeCell labelThemeCell = new LabelThemeCell();
						labelThemeCell.themeLabel = CommontypesConversion.getThemeLabel((ThemeLabel) object);
						themeLabel.matrixCells[i][j] = labelThemeCell;
					}
				}
			}
		}
		themeLabel.leaderLineDisplayed = ugoThemeLabel.isLeaderLineDisplayed();
		themeLabel.overlapAvoided = ugoThemeLabel.isOverlapAvoided();
		String string = ugoThemeLabel.getLabelExpression();
		// An empty expression is treated like null, so the target keeps its default.
		if (string!= null&&string.length()>0) {
			themeLabel.labelExpression = ugoThemeLabel.getLabelExpression();
		}
		themeLabel.labelRepeatInterval = ugoThemeLabel.getLabelRepeatInterval();
		themeLabel.leaderLineStyle = getStyle(ugoThemeLabel.getLeaderLineStyle());
		themeLabel.maxTextHeight = ugoThemeLabel.getMaxTextHeight();
		themeLabel.maxTextWidth = ugoThemeLabel.getMaxTextWidth();
		themeLabel.minTextHeight = ugoThemeLabel.getMinTextHeight();
		themeLabel.minTextWidth = ugoThemeLabel.getMinTextWidth();
		// If reading the precision throws a RuntimeException, the conversion goes on with 10
		// instead of failing for the whole theme.
		try {
			themeLabel.numericPrecision = ugoThemeLabel.getNumericPrecision();
		} catch (RuntimeException e) {
			// 获取失败时给默认值
			themeLabel.numericPrecision = 10;
		}
		themeLabel.offsetFixed = ugoThemeLabel.isOffsetFixed();
		themeLabel.offsetX = ugoThemeLabel.getOffsetX();
		themeLabel.offsetY = ugoThemeLabel.getOffsetY();
		// Must come before the overlength check below, which can overwrite this value.
		themeLabel.maxLabelLength = ugoThemeLabel.getMaxLabelLength();
		OverLengthLabelMode mode = ugoThemeLabel.getOverLengthMode();
		if (mode != null) {
			themeLabel.labelOverLengthMode =LabelOverLengthMode.valueOf(LabelOverLengthMode.class, mode.name());
			// With mode NONE the length limit is reported as -1, whatever the source holds. A 20
			// from the source becomes -1.
			if(themeLabel.labelOverLengthMode.equals(LabelOverLengthMode.NONE))
				themeLabel.maxLabelLength = -1;
		}
		themeLabel.repeatedLabelAvoided = ugoThemeLabel.isRepeatedLabelAvoided();
		themeLabel.repeatIntervalFixed = ugoThemeLabel.isRepeatIntervalFixed();
		themeLabel.rangeExpression = ugoThemeLabel.getRangeExpression();
		themeLabel.smallGeometryLabeled = ugoThemeLabel.isSmallGeometryLabeled();
		themeLabel.uniformStyle = getTextStyle(ugoThemeLabel.getUniformStyle());
		themeLabel.uniformMixedStyle = getMixedTextStyle(ugoThemeLabel.getUniformMixedStyle());
		ThemeLabelItem[] items = null;
		// With zero items the items field is left unset instead of becoming an empty array. A null
		// source item leaves a null slot at its index, so positions still match the source.
		int count = ugoThemeLabel.getCount();
		if (count > 0) {
			items = new ThemeLabelItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.mapping.ThemeLabelItem item = ugoThemeLabel.getItem(i);
				if (item != null) {
					ThemeLabelItem themeLabelItem = new ThemeLabelItem();
					themeLabelItem.caption = item.getCaption();
					themeLabelItem.style = getTextStyle(item.getStyle());
					themeLabelItem.start = item.getStart();
					themeLabelItem.end = item.getEnd();
					themeLabelItem.visible = item.isVisible();
					items[i] = themeLabelItem;
				}
			}
			themeLabel.items = items;
		}
		themeLabel.uniqueExpression = ugoThemeLabel.getUniqueExpression();
		// The along-line space ratio is carried in the field named textSpace.
		themeLabel.textSpace = ugoThemeLabel.getAlongLineSpaceRatio();
		
		ThemeLabelUniqueItems uniqueItems = ugoThemeLabel.getUniqueItems();
        if(uniqueItems!=null){
            // count is reused here and now holds the unique-item count.
            count = uniqueItems.getCount();
            ThemeLabelUniqueItem[] labelUniqueItems = null;
            // Same rule as the label items: no unique items leaves uniqueItems unset, and null
            // source items leave null slots.
            if (count > 0) {
            	labelUniqueItems = new ThemeLabelUniqueItem[count];
                for (int i = 0; i < count; i++) {
                    com.torrerio.mapping.ThemeLabelUniqueItem item = uniqueItems.getItem(i);
                    if(item!=null){
                    	ThemeLabelUniqueItem  themeLabelUniqueItem = new ThemeLabelUniqueItem();
                    	themeLabelUniqueItem.caption = item.getCaption();
                    	themeLabelUniqueItem.offsetX = item.getOffsetX();
                    	themeLabelUniqueItem.offsetY = item.getOffsetY();
                        themeLabelUniqueItem.style = getTextStyle(item.getStyle());
                        themeLabelUniqueItem.unique = item.getUnique();
                        themeLabelUniqueItem.visible = item.isVisible();
                        labelUniqueItems[i] = themeLabelUniqueItem;
                    }
                }
                themeLabel.uniqueItems = labelUniqueItems;
            }
        }
        
        themeLabel.memoryData = ugoThemeLabel.getMemoryData();
		return themeLabel;
	}

	/**
	 * Copies the style and the symbol ID field of a matrix symbol cell.
	 */
	private static LabelSymbolCell toLabelSymbolCell(LabelMatrixSymbolCell ugoTargetObj) {
		LabelSymbolCell labelSymbolCell = new LabelSymbolCell();
		labelSymbolCell.style = getStyle(ugoTargetObj.getStyle());
		labelSymbolCell.symbolIDField = ugoTargetObj.getSymbolIDField();
		return labelSymbolCell;
	}

	/**
	 * Reverse of toLabelSymbolCell. Writes the components cell into the given UGO cell in place.
	 */
	private static void fillMatrixSymbolCell(LabelMatrixSymbolCell ugoTargetObj, LabelSymbolCell obj) {
		ugoTargetObj.setStyle(getUGOStyle(obj.style));
		ugoTargetObj.setSymbolIDField(obj.symbolIDField);
	}

	/**
	 * Copies the size, path field, rotation and size-fixed flag of a matrix image cell.
	 */
	private static LabelImageCell toLabelImageCell(LabelMatrixImageCell image) {
		LabelImageCell labelImageCell = new LabelImageCell();
		labelImageCell.height = image.getHeight();
		labelImageCell.width = image.getWidth();
		labelImageCell.pathField = image.getPathField();
		labelImageCell.rotation = image.getRotation();
		labelImageCell.sizeFixed = image.isSizeFixed();
		return labelImageCell;
	}

	/**
	 * Reverse of toLabelImageCell. Sets the same five fields on the given UGO cell in place.
	 */
	private static void fillMatrixImageCell(LabelMatrixImageCell ugoTargetObj, LabelImageCell obj) {
		ugoTargetObj.setHeight(obj.height);
		ugoTargetObj.setWidth(obj.width);
		ugoTargetObj.setPathField(obj.pathField);
		ugoTargetObj.setSizeFixed(obj.sizeFixed);
		ugoTargetObj.setRotation(obj.rotation);
	}

	/**
	 * The only converter here that accepts null and returns null for it. The others use their
	 * argument at once.
	 */
	public static com.torrerio.services.components.commontypes.ThemeRange getThemeRange(ThemeRange pThemeRange) {
		if (pThemeRange == null) {
			return null;
		}
		com.torrerio.services.components.commontypes.ThemeRange range = new com.torrerio.services.components.commontypes.ThemeRange();
		range.rangeExpression = pThemeRange.getRangeExpression();
		range.precision = pThemeRange.getPrecision();
		int count = pThemeRange.getCount();
		// Always allocated, so a theme with no items gives an empty array, not null, unlike the
		// label and graph conversions. A null source item leaves a null entry at its index.
		ThemeRangeItem[] items = new ThemeRangeItem[count];
		
		for (int i = 0; i < count; i++) {
			com.torrerio.mapping.ThemeRangeItem item = pThemeRange.getItem(i);
			if (item != null) {
				ThemeRangeItem rangeItem = new ThemeRangeItem();
				rangeItem.caption = item.getCaption();
				rangeItem.visible = item.isVisible();
				rangeItem.start = item.getStart();
				rangeItem.end = item.getEnd();
				rangeItem.style = getStyle(item.getStyle());
				items[i] = rangeItem;
			}
		}
		range.items= items;
		range.memoryData = pThemeRange.getMemoryData();
		return range;
	}

	/**
	 * The argument must not be null. As in getThemeRange, items is always an array of getCount()
	 * length, possibly empty, with nulls where a source item is null.
	 */
	public static com.torrerio.services.components.commontypes.ThemeUnique getThemeUnique(ThemeUnique pThemeUnique) {
		com.torrerio.services.components.commontypes.ThemeUnique themeUnique = new com.torrerio.services.components.commontypes.ThemeUnique();
		themeUnique.uniqueExpression = pThemeUnique.getUniqueExpression();
		themeUnique.defaultStyle= getStyle(pThemeUnique.getDefaultStyle());
		int count = pThemeUnique.getCount();
		ThemeUniqueItem[] items = new ThemeUniqueItem[count];
		for (int i = 0; i < count; i++) {
			com.torrerio.mapping.ThemeUniqueItem item2 = pThemeUnique.getItem(i);
			if (item2 != null) {
				ThemeUniqueItem uniqueItem = new ThemeUniqueItem();
				uniqueItem.caption = item2.getCaption();
				uniqueItem.visible = item2.isVisible();
				uniqueItem.unique = item2.getUnique();
				uniqueItem.style = getStyle(item2.getStyle());
				items[i] = uniqueItem;
			}
		}
		themeUnique.items= items;
		themeUnique.memoryData =pThemeUnique.getMemoryData();
		themeUnique.customMarkerAngleExpression = pThemeUnique.getCustomMarkerAngleExpression();
		themeUnique.customMarkerSizeExpression = pThemeUnique.getCustomMarkerSizeExpression();
		return themeUnique;
	}

	/**
	 * The argument must not be null. Expression, value, style and memory data are copied as they
	 * are.
	 */
	public static com.torrerio.services.components.commontypes.ThemeDotDensity getThemeDotDensity(ThemeDotDensity pThemeDotDensity) {
		com.torrerio.services.components.commontypes.ThemeDotDensity dotDensity = new com.torrerio.services.components.commontypes.ThemeDotDensity();
		dotDensity.dotExpression = pThemeDotDensity.getDotExpression();
		dotDensity.value = pThemeDotDensity.getValue();
		dotDensity.style= getStyle(pThemeDotDensity.getStyle());
		dotDensity.memoryData = pThemeDotDensity.getMemoryData();
		return dotDensity;
	}

	/**
	 * 将UGO ThemeGraduatedSymbol 转换为 components 对象
	 * @param pThemeGraduatedSymbol UGO ThemeGraduatedSymbol 对象
	 * @return components ThemeGraduatedSymbol 对象
	 */
	public static com.torrerio.services.components.commontypes.ThemeGraduatedSymbol getThemeGraduatedSymbol(
			ThemeGraduatedSymbol pThemeGraduatedSymbol) {
		// The argument must not be null. The graduated mode is set only when the source has one.
		com.torrerio.services.components.commontypes.ThemeGraduatedSymbol themeGraduatedSymbol = new com.torrerio.services.components.commontypes.ThemeGraduatedSymbol();
		themeGraduatedSymbol.expression = pThemeGraduatedSymbol.getExpression();
		themeGraduatedSymbol.baseValue = pThemeGraduatedSymbol.getBaseValue();
		themeGraduatedSymbol.offsetX = pThemeGraduatedSymbol.getOffsetX();
		themeGraduatedSymbol.offsetY = pThemeGraduatedSymbol.getOffsetY();
		themeGraduatedSymbol.offsetFixed = pThemeGraduatedSymbol.isOffsetFixed();
		themeGraduatedSymbol.flowEnabled = false;
		themeGraduatedSymbol.leaderLineDisplayed = pThemeGraduatedSymbol.isLeaderLineDisplayed();
		themeGraduatedSymbol.negativeDisplayed = pThemeGraduatedSymbol.isNegativeDisplayed();
		themeGraduatedSymbol.zeroDisplayed = pThemeGraduatedSymbol.isZeroDisplayed();
		themeGraduatedSymbol.positiveStyle =getStyle(pThemeGraduatedSymbol.getPositiveStyle());
		GraduatedMode mode = pThemeGraduatedSymbol.getGraduatedMode();
		if (mode != null) {
			themeGraduatedSymbol.graduatedMode = com.torrerio.services.components.commontypes.GraduatedMode.valueOf(
					com.torrerio.services.components.commontypes.GraduatedMode.class, mode.name());
		}
		themeGraduatedSymbol.leaderLineStyle= getStyle(pThemeGraduatedSymbol.getLeaderLineStyle());
		themeGraduatedSymbol.negativeStyle = getStyle(pThemeGraduatedSymbol.getNegativeStyle());
		themeGraduatedSymbol.zeroStyle =getStyle(pThemeGraduatedSymbol.getZeroStyle());
		themeGraduatedSymbol.memoryData = pThemeGraduatedSymbol.getMemoryData();
		return themeGraduatedSymbol;
	}

	/**
	 * 将UGO ThemeGraph 转换为 components 对象
	 * @param pThemeGraph UGO ThemeGraph 对象
	 * @return components ThemeGraph 对象
	 */
	public static com.torrerio.services.components.commontypes.ThemeGraph getThemeGraph(ThemeGraph pThemeGraph) {
		// The argument must not be null. Text styles, modes, text format and graph type are set
		// only when the source has them, so the target keeps its defaults otherwise.
		com.torrerio.services.components.commontypes.ThemeGraph smThemeGraph= new com.torrerio.services.components.commontypes.ThemeGraph();
		
		smThemeGraph.axesColor =fromAwtColor(pThemeGraph.getAxesColor());
		TextStyle textStyle=pThemeGraph.getAxesTextStyle();
		if (textStyle != null) {
			smThemeGraph.axesTextStyle = getTextStyle(textStyle);
		}
		smThemeGraph.barWidth = pThemeGraph.getBarWidth();
		GraduatedMode mode = pThemeGraph.getGraduatedMode();
		if (mode != null) {
			smThemeGraph.graduatedMode = com.torrerio.services.components.commontypes.GraduatedMode.valueOf(
					com.torrerio.services.components.commontypes.GraduatedMode.class, mode.name());
		}
		GraphAxesTextDisplayMode displayMode = pThemeGraph.getAxesTextDisplayMode();
		if (displayMode != null) {
			smThemeGraph.graphAxesTextDisplayMode = com.torrerio.services.components.commontypes.GraphAxesTextDisplayMode.valueOf(
							com.torrerio.services.components.commontypes.GraphAxesTextDisplayMode.class, displayMode.name());
		}
		
		ThemeGraphTextFormat tomatGraph= pThemeGraph.getGraphTextFormat();
		if(tomatGraph != null){
			smThemeGraph.graphTextFormat = GraphTextFormat.valueOf(GraphTextFormat.class, tomatGraph.name());
		}
		
		textStyle = pThemeGraph.getGraphTextStyle();
		if (textStyle != null) {
			smThemeGraph.graphTextStyle = getTextStyle(textStyle);
		}
		ThemeGraphType graphType = pThemeGraph.getGraphType();
		if (graphType != null) {
			smThemeGraph.graphType = com.torrerio.services.components.commontypes.ThemeGraphType.valueOf(
					com.torrerio.services.components.commontypes.ThemeGraphType.class, graphType.name());
		}
		smThemeGraph.axesDisplayed = pThemeGraph.isAxesDisplayed();
		smThemeGraph.axesGridDisplayed = pThemeGraph.isAxesGridDisplayed();
		smThemeGraph.axesTextDisplayed = pThemeGraph.isAxesTextDisplayed();
		smThemeGraph.flowEnabled = false;
		smThemeGraph.graphTextDisplayed = pThemeGraph.isGraphTextDisplayed();
		smThemeGraph.leaderLineDisplayed = pThemeGraph.isLeaderLineDisplayed();
		smThemeGraph.negativeDisplayed = pThemeGraph.isNegativeDisplayed();
		// Left unset when the source has no leader line style.
		if (pThemeGraph.getLeaderLineStyle() != null) {
			smThemeGraph.leaderLineStyle = getStyle(pThemeGraph.getLeaderLineStyle());
		}
		smThemeGraph.maxGraphSize = pThemeGraph.getMaxGraphSize();
		smThemeGraph.minGraphSize = pThemeGraph.getMinGraphSize();
		smThemeGraph.offsetX = pThemeGraph.getOffsetX();
		smThemeGraph.offsetY = pThemeGraph.getOffsetY();
		smThemeGraph.offsetFixed = pThemeGraph.isOffsetFixed();
		smThemeGraph.overlapAvoided = pThemeGraph.isOverlapAvoided();
		smThemeGraph.graphSizeFixed = pThemeGraph.isGraphSizeFixed();
		smThemeGraph.roseAngle = pThemeGraph.getRoseAngle();
		smThemeGraph.startAngle = pThemeGraph.getStartAngle();
		smThemeGraph.memoryData = pThemeGraph.getMemoryData();
		smThemeGraph.memoryKeys = pThemeGraph.getMemoryKeys();
		int count = pThemeGraph.getCount();
		ThemeGraphItem[] items = null;
		// As in getThemeLabel, no items means items stays unset, and a null source item leaves a
		// null slot.
		if (count > 0) {
			items = new ThemeGraphItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.mapping.ThemeGraphItem item = pThemeGraph.getItem(i);
				if(item != null){
					ThemeGraphItem smObj = new ThemeGraphItem();
					smObj.caption = item.getCaption();
					smObj.graphExpression = item.getGraphExpression();
					GeoStyle style = item.getUniformStyle();
					if (style != null) {
						smObj.uniformStyle = CommontypesConversion.getStyle(style);
					}
					double[] temp = item.getMemoryDoubleValues();
					if (temp != null) {
						// Copied into a new array, so the result holds its own array instead of
						// the one the getter returned.
						smObj.memoryDoubleValues = new double[temp.length];
						for (int j = 0; j < temp.length; j++) {
							smObj.memoryDoubleValues[j] = temp[j];
						}
					}
					items[i] = smObj;
				}
			}
			smThemeGraph.items = items;
		}
		return smThemeGraph;
	}
		
	}
