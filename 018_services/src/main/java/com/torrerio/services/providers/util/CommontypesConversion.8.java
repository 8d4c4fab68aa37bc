package com.torrerio.services.providers.util;

import com.torrerio.data.TextStyle;
import com.torrerio.mapping.LabelBackShape;
import com.torrerio.mapping.LabelMatrix;
import com.torrerio.mapping.LabelMatrixImageCell;
import com.torrerio.mapping.LabelMatrixSymbolCell;
import com.torrerio.mapping.MixedTextStyle;
import com.torrerio.mapping.OverLengthLabelMode;
import com.torrerio.mapping.ThemeCustom;
import com.torrerio.mapping.ThemeGridRange;
import com.torrerio.mapping.ThemeGridUnique;
import com.torrerio.mapping.ThemeLabel;
import com.torrerio.services.components.commontypes.LabelImageCell;
import com.torrerio.services.components.commontypes.LabelMatrixCell;
import com.torrerio.services.components.commontypes.LabelMixedTextStyle;
import com.torrerio.services.components.commontypes.LabelSymbolCell;
import com.torrerio.services.components.commontypes.LabelThemeCell;
import com.torrerio.services.components.commontypes.RangeMode;
import com.torrerio.services.components.commontypes.ThemeGridRangeItem;
import com.torrerio.services.components.commontypes.ThemeGridUniqueItem;
import com.torrerio.services.components.commontypes.ThemeLabelItem;
import com.torrerio.services.components.commontypes.ThemeLabelUniqueItem;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public final class CommontypesConversion {
	private static final ResourceManager resourceManager =
			new ResourceManager("com.torrerio.services.providers.util.CommontypesConversion");
	private static final LocLogger logger = LogUtil.getLocLogger(CommontypesConversion.class, resourceManager);

	/**
	 * Builds the service-side copy of a grid range theme. A null source item leaves a null slot at
	 * the same index, so positions stay aligned with the source.
	 */
	public static com.torrerio.services.components.commontypes.ThemeGridRange getThemeGridRange(ThemeGridRange ugoThemeGridRange) {
		com.torrerio.services.components.commontypes.ThemeGridRange themeGridRange = new com.torrerio.services.components.commontypes.ThemeGridRange();
		int unique = ugoThemeGridRange.getCount();
		ThemeGridRangeItem[] items = new ThemeGridRangeItem[unique];
		for (int i = 0; i < unique; i++) {
			com.torrerio.mapping.ThemeGridRangeItem themeGridRangeItem = ugoThemeGridRange.getItem(i);
			if (themeGridRangeItem != null) {
				ThemeGridRangeItem item = new ThemeGridRangeItem();
				item.caption = themeGridRangeItem.getCaption();
				item.visible = themeGridRangeItem.isVisible();
				item.start = themeGridRangeItem.getStart();
				item.end = themeGridRangeItem.getEnd();
				item.color = fromAwtColor(themeGridRangeItem.getColor());
				items[i] = item;
			}
		}
		themeGridRange.memoryData = ugoThemeGridRange.getMemoryData();
		themeGridRange.items = items;
		themeGridRange.rangeMode = convertRangeMode(ugoThemeGridRange.getRangeMode());
		themeGridRange.specialValueTransparent = ugoThemeGridRange.isSpecialValueTransparent();
		themeGridRange.specialValue = ugoThemeGridRange.getThemeSpecialValue();

		return themeGridRange;
	}

	/**
	 * Any mode not listed here, including null, falls through to CUSTOMINTERVAL.
	 */
	private static RangeMode convertRangeMode(com.torrerio.mapping.RangeMode rangeMode) {
		RangeMode smRangeMode = RangeMode.CUSTOMINTERVAL;
		if (com.torrerio.mapping.RangeMode.EQUALINTERVAL.equals(rangeMode)) {
			smRangeMode = RangeMode.EQUALINTERVAL;
		} else if (com.torrerio.mapping.RangeMode.LOGARITHM.equals(rangeMode)) {
			smRangeMode = RangeMode.LOGARITHM;
		} else if (com.torrerio.mapping.RangeMode.QUANTILE.equals(rangeMode)) {
			smRangeMode = RangeMode.QUANTILE;
		} else if (com.torrerio.mapping.RangeMode.SQUAREROOT.equals(rangeMode)) {
			smRangeMode = RangeMode.SQUAREROOT;
		} else if (com.torrerio.mapping.RangeMode.STDDEVIATION.equals(rangeMode)) {
			smRangeMode = RangeMode.STDDEVIATION;
		}
		return smRangeMode;
	}

	/**
	 * Builds the service-side copy of a grid unique theme. Null source items leave null slots at
	 * matching indices.
	 */
	public static com.torrerio.services.components.commontypes.ThemeGridUnique getThemeGridUnique(ThemeGridUnique ugoThemeGridUnique) {
		com.torrerio.services.components.commontypes.ThemeGridUnique themeGridUnique = new com.torrerio.services.components.commontypes.ThemeGridUnique();
		int count = ugoThemeGridUnique.getCount();
		ThemeGridUniqueItem[] items = new ThemeGridUniqueItem[count];

		for (int i = 0; i < count; i++) {
			com.torrerio.mapping.ThemeGridUniqueItem ugoItem = ugoThemeGridUnique.getItem(i);
			if (ugoItem != null) {
				ThemeGridUniqueItem item = new ThemeGridUniqueItem();
				item.caption = ugoItem.getCaption();
				item.visible = ugoItem.isVisible();
				item.unique = ugoItem.getUnique();
				item.color = fromAwtColor(ugoItem.getColor());
				items[i] = item;
			}
		}
		themeGridUnique.defaultcolor = fromAwtColor(ugoThemeGridUnique.getDefaultColor());
		themeGridUnique.items = items;
		themeGridUnique.memoryData = ugoThemeGridUnique.getMemoryData();
		themeGridUnique.specialValueTransparent = ugoThemeGridUnique.isSpecialValueTransparent();
		themeGridUnique.specialValue = ugoThemeGridUnique.GetSpecialValue();
		return themeGridUnique;
	}

	/**
	 * Copies only the expressions that are non-null, so a null field keeps the target's existing
	 * expression. A null themeCustom does nothing. A null target is rejected.
	 */
	public static void setThemeCustom(com.torrerio.services.components.commontypes.ThemeCustom themeCustom, ThemeCustom smThemeCustom) {
		if (null == smThemeCustom) {
			throw new IllegalArgumentException(resourceManager.getMessage("smThemeCustom.null"));
		}
		if (themeCustom != null) {
			if (null != themeCustom.fillBackColorExpression) {
				smThemeCustom.setFillBackColorExpression(themeCustom.fillBackColorExpression);
			}
			if (null != themeCustom.fillForeColorExpression) {
				smThemeCustom.setFillForeColorExpression(themeCustom.fillForeColorExpression);
			}
			if (null != themeCustom.fillGradientAngleExpression) {
				smThemeCustom.setFillGradientAngleExpression(themeCustom.fillGradientAngleExpression);
			}
			if (null != themeCustom.fillGradientModeExpression) {
				smThemeCustom.setFillGradientModeExpression(themeCustom.fillGradientModeExpression);
			}
			if (null != themeCustom.fillGradientOffsetRatioXExpression) {
				smThemeCustom.setFillGradientOffsetRatioXExpression(themeCustom.fillGradientOffsetRatioXExpression);
			}
			if (null != themeCustom.fillGradientOffsetRatioYExpression) {
				smThemeCustom.setFillGradientOffsetRatioYExpression(themeCustom.fillGradientOffsetRatioYExpression);
			}
			if (null != themeCustom.fillOpaqueRateExpression) {
				smThemeCustom.setFillOpaqueRateExpression(themeCustom.fillOpaqueRateExpression);
			}
			if (null != themeCustom.fillSymbolIDExpression) {
				smThemeCustom.setFillSymbolIDExpression(themeCustom.fillSymbolIDExpression);
			}
			if (null != themeCustom.lineColorExpression) {
				smThemeCustom.setLineColorExpression(themeCustom.lineColorExpression);
			}
			if (null != themeCustom.lineSymbolIDExpression) {
				smThemeCustom.setLineSymbolIDExpression(themeCustom.lineSymbolIDExpression);
			}
			if (null != themeCustom.lineWidthExpression) {
				smThemeCustom.setLineWidthExpression(themeCustom.lineWidthExpression);
			}
			if (null != themeCustom.markerAngleExpression) {
				smThemeCustom.setMarkerAngleExpression(themeCustom.markerAngleExpression);
			}
			if (null != themeCustom.markerSizeExpression) {
				smThemeCustom.setMarkerSizeExpression(themeCustom.markerSizeExpression);
			}
			if (null != themeCustom.markerSymbolIDExpression) {
				smThemeCustom.setMarkerSymbolIDExpression(themeCustom.markerSymbolIDExpression);
			}
		}
	}

	/**
	 * Copies a service-side label theme onto a mapping ThemeLabel. A null smThemeLabel is
	 * rejected. A null themeLabel leaves the target unchanged.
	 */
	public static void setThemeLabel(com.torrerio.services.components.commontypes.ThemeLabel themeLabel, ThemeLabel smThemeLabel)
	{
		if (null == smThemeLabel) {
			throw new IllegalArgumentException(resourceManager.getMessage("setThemeLabel.null"));
		}
		if (themeLabel != null) {
			// Any exception in this block, including the IllegalArgumentExceptions thrown below,
			// is caught at the end and only logged, so the caller never sees it and smThemeLabel
			// may be left partly updated.
			try {
				// The enum is mapped by constant name, so both enum types must use the same names.
				// The same applies to the along-line direction and the over-length mode.
				LabelBackShape smLabelBackShape = (LabelBackShape) LabelBackShape.parse(LabelBackShape.class,
						themeLabel.labelBackShape.name());
				smThemeLabel.setAlongLine(themeLabel.alongLine);
				smThemeLabel.setAngleFixed(themeLabel.angleFixed);
				if (null != themeLabel.alongLineDirection) {
					com.torrerio.mapping.AlongLineDirection direction = (com.torrerio.mapping.AlongLineDirection) com.torrerio.mapping.AlongLineDirection.parse(
							com.torrerio.mapping.AlongLineDirection.class, themeLabel.alongLineDirection.name());
					smThemeLabel.setAlongLineDirection(direction);
				}

				smThemeLabel.setBackShape(smLabelBackShape);

				if (null != themeLabel.backStyle) {
					smThemeLabel.setBackStyle(getUGOStyle(themeLabel.backStyle));
				}
				// Flow is always switched off, whatever the request holds.
				smThemeLabel.setFlowEnabled(false);
				// A non-empty label expression is required unless matrix cells are given. With
				// matrix cells, a null or empty expression is still passed through.
				if ((themeLabel.labelExpression != null && themeLabel.labelExpression.length() > 0)
						|| themeLabel.matrixCells != null) {
					smThemeLabel.setLabelExpression(themeLabel.labelExpression);
				} else {
					throw new IllegalArgumentException(resourceManager.getMessage("setThemeLabel.expression.null"));
				}
				//添加单值、分段专题风格时，RangeExpression不能为NULL
				if (themeLabel.isHavingValidItems() && themeLabel.rangeExpression != null
						&& themeLabel.rangeExpression.length() > 0) {
					smThemeLabel.setRangeExpression(themeLabel.rangeExpression);
					if (themeLabel.items != null && themeLabel.items.length > 0) {
						// Existing range items are removed first, so the request's items replace
						// the old ones rather than being appended to them.
						smThemeLabel.clear();
						for (int i = 0; i < themeLabel.items.length; i++) {
							ThemeLabelItem themeLabelItem = themeLabel.items[i];
							if (themeLabelItem != null) {
								com.torrerio.mapping.ThemeLabelItem smThemeLabelItem =
										new com.torrerio.mapping.ThemeLabelItem();
								smThemeLabelItem.setVisible(themeLabelItem.visible);
								smThemeLabelItem.setStart(themeLabelItem.start);
								smThemeLabelItem.setEnd(themeLabelItem.end);
								// A null caption keeps the new item's default caption, while the
								// style is always converted and set.
								if (themeLabelItem.caption != null) {
									smThemeLabelItem.setCaption(themeLabelItem.caption);
								}
								smThemeLabelItem.setStyle(getUGOTextStyle(themeLabelItem.style));
								// addToTail reports failure by returning false, which is turned
								// into an exception here.
								if (!smThemeLabel.addToTail(smThemeLabelItem)) {
									throw new IllegalArgumentException(resourceManager.getMessage("setThemeLabel.addToTail.false"));
								}
							}
						}
					}
				}

				if(themeLabel.isHavingValidUniqueItems()&&StringUtils.isNotBlank(themeLabel.uniqueExpression)){
					smThemeLabel.setUniqueExpression(themeLabel.uniqueExpression);
					if(themeLabel.uniqueItems!=null && themeLabel.uniqueItems.length>0) {
						// As with range items, the current unique items are cleared so the
						// request's list replaces them.
						smThemeLabel.getUniqueItems().clear();
						for (int i = 0; i < themeLabel.uniqueItems.length; i++) {
							ThemeLabelUniqueItem themeLabelUniqueItem = themeLabel.uniqueItems[i];
							if (themeLabelUniqueItem != null) {
								com.torrerio.mapping.ThemeLabelUniqueItem smThemeLabelUniqueItem =
										new com.torrerio.mapping.ThemeLabelUniqueItem();
								if(StringUtils.isNotBlank(themeLabelUniqueItem.caption)){
									smThemeLabelUniqueItem.setCaption(themeLabelUniqueItem.caption);
								}
								smThemeLabelUniqueItem.setOffsetX(themeLabelUniqueItem.offsetX);
								smThemeLabelUniqueItem.setOffsetY(themeLabelUniqueItem.offsetY);
								// A null style leaves the new item's own default style. Blank
								// captions and unique values are likewise not set.
								if(themeLabelUniqueItem.style != null) {
									smThemeLabelUniqueItem.setStyle(getUGOTextStyle(themeLabelUniqueItem.style));
								}
								if(StringUtils.isNotBlank(themeLabelUniqueItem.unique)) {
									smThemeLabelUniqueItem.setUnique(themeLabelUniqueItem.unique);
								}
								smThemeLabelUniqueItem.setVisible(themeLabelUniqueItem.visible);
								// add reports failure by returning -1.
								if (smThemeLabel.getUniqueItems().add(smThemeLabelUniqueItem) == -1) {
									throw new IllegalArgumentException(
											resourceManager.getMessage("setThemeLabel.addThemeUniqueItem.faild"));
								}
							}
						}
					}
				}
				// Only positive values are applied. Zero or a negative value keeps the target's
				// current setting, and the same holds for the size and length limits below.
				if (themeLabel.labelRepeatInterval > 0) {
					smThemeLabel.setLabelRepeatInterval(themeLabel.labelRepeatInterval);
				}

				smThemeLabel.setLeaderLineDisplayed(themeLabel.leaderLineDisplayed);

				if (themeLabel.leaderLineStyle != null) {
					smThemeLabel.setLeaderLineStyle(getUGOStyle(themeLabel.leaderLineStyle));
				}

				if (themeLabel.maxTextHeight > 0) {
					smThemeLabel.setMaxTextHeight(themeLabel.maxTextHeight);
				}

				if (themeLabel.maxTextWidth > 0) {
					smThemeLabel.setMaxTextWidth(themeLabel.maxTextWidth);
				}

				if (themeLabel.minTextHeight > 0) {
					smThemeLabel.setMinTextHeight(themeLabel.minTextHeight);
				}

				if (themeLabel.minTextWidth > 0) {
					smThemeLabel.setMinTextWidth(themeLabel.minTextWidth);
				}

				if (themeLabel.maxLabelLength > 0) {
					smThemeLabel.setMaxLabelLength(themeLabel.maxLabelLength);
				}

				if (themeLabel.memoryData != null) {
					smThemeLabel.setMemoryData(themeLabel.memoryData);
				}

				if (null != themeLabel.matrixCells) {
					LabelMatrix labelMatrix = new LabelMatrix();
					// Every row is read using the width of row 0, so the cell grid is treated as
					// rectangular.
					labelMatrix.setSize(themeLabel.matrixCells.length, themeLabel.matrixCells[0].length);
					for (int i = 0; i < themeLabel.matrixCells.length; i++) {
						for (int j = 0; j < themeLabel.matrixCells[0].length; j++) {
							LabelMatrixCell labelMatrixCell = themeLabel.matrixCells[i][j];
							// Cells that are null or of any other type are skipped and leave that
							// matrix position unset.
							if (labelMatrixCell instanceof LabelImageCell) {
								LabelMatrixImageCell imageCell = new LabelMatrixImageCell();
								fillMatrixImageCell(imageCell, (LabelImageCell) labelMatrixCell);
								labelMatrix.set(i, j, imageCell);
							} else if (labelMatrixCell instanceof LabelSymbolCell) {
								LabelMatrixSymbolCell symbolCell = new LabelMatrixSymbolCell();
								fillMatrixSymbolCell(symbolCell, (LabelSymbolCell) labelMatrixCell);
								labelMatrix.set(i, j, symbolCell);
							} else if (labelMatrixCell instanceof LabelThemeCell) {
								ThemeLabel internalThemeLabel = new ThemeLabel();
								LabelThemeCell themeCell = (LabelThemeCell) labelMatrixCell;
								// Recursive call for a nested label cell. It has its own catch, so
								// a failure inside the nested label is logged there and the cell
								// is still placed in the matrix.
								setThemeLabel(themeCell.themeLabel, internalThemeLabel);
								labelMatrix.set(i, j, internalThemeLabel);
							}
						}
					}
					smThemeLabel.setLabels(labelMatrix);
				}

				smThemeLabel.setNumericPrecision(themeLabel.numericPrecision);
				smThemeLabel.setOffsetFixed(themeLabel.offsetFixed);
				smThemeLabel.setOverlapAvoided(themeLabel.overlapAvoided);

				if (null != themeLabel.offsetX && themeLabel.offsetX.length() > 0) {
					smThemeLabel.setOffsetX(themeLabel.offsetX);
				}

				if (null != themeLabel.offsetY && themeLabel.offsetY.length() > 0) {
					smThemeLabel.setOffsetY(themeLabel.offsetY);
				}

				// A missing over-length mode is forced to NONE rather than keeping the target's
				// current mode.
				if (themeLabel.labelOverLengthMode == null) {
					smThemeLabel.setOverLengthMode(OverLengthLabelMode.NONE);
				} else {
					smThemeLabel.setOverLengthMode((OverLengthLabelMode) OverLengthLabelMode.parse(OverLengthLabelMode.class, themeLabel.labelOverLengthMode.name()));
				}

				// The range expression is set here whenever it is non-null, even when the item
				// check above did not apply it.
				if (null != themeLabel.rangeExpression) {
					smThemeLabel.setRangeExpression(themeLabel.rangeExpression);
				}

				smThemeLabel.setRepeatedLabelAvoided(themeLabel.repeatedLabelAvoided);
				smThemeLabel.setRepeatIntervalFixed(themeLabel.repeatIntervalFixed);
				smThemeLabel.setSmallGeometryLabeled(themeLabel.smallGeometryLabeled);
				// Only ratios above 1 are applied, so 1 or less keeps the current along-line
				// spacing.
				if (themeLabel.textSpace > 1) {
					smThemeLabel.setAlongLineSpaceRatio(themeLabel.textSpace);
				}

				if (themeLabel.uniformStyle != null) {
					smThemeLabel.setUniformStyle(getUGOTextStyle(themeLabel.uniformStyle));
				}
				if (themeLabel.uniformMixedStyle != null) {
					smThemeLabel.setUniformMixedSytle(getUGOMixedTextStyle(themeLabel.uniformMixedStyle));
				}
			} catch (Exception e) {
				String errorMsg = resourceManager.getMessage("setThemeLabel.exception");
				errorMsg = Tool.getExceptionMsg(errorMsg, e);
				logger.warn(errorMsg, e.getCause());
			}
		}
	}

	@SuppressWarnings("Duplicates")
	public static MixedTextStyle getUGOMixedTextStyle(LabelMixedTextStyle labelMixedTextStyle) {
		if (labelMixedTextStyle == null) {
			return null;
		}
		MixedTextStyle mixedTextStyle = new MixedTextStyle();
		if (labelMixedTextStyle.defaultStyle != null) {
			mixedTextStyle.setDefaultStyle(getUGOTextStyle(labelMixedTextStyle.defaultStyle));
		}
		mixedTextStyle.setSeparatorEnabled(labelMixedTextStyle.separatorEnabled);
		if (labelMixedTextStyle.separator != null) {
			mixedTextStyle.setSeparator(labelMixedTextStyle.separator);
		}
		if (labelMixedTextStyle.splitIndexes != null) {
			mixedTextStyle.setSplitIndexes(labelMixedTextStyle.splitIndexes);
		}
		if (labelMixedTextStyle.styles != null) {
			TextStyle[] textStyles = new TextStyle[labelMixedTextStyle.styles.length];
			for (int i = 0; i < labelMixedTextStyle.styles.length; i++) {
				textStyles[i] = getUGOTextStyle(labelMixedTextStyle.styles[i]);
			}
			mixedTextStyle.setStyles(textStyles);
		}
		return mixedTextStyle;
	}

	@SuppressWarnings("Duplicates")
	public static LabelMixedTextStyle getMixedTextStyle(MixedTextStyle mixedTextStyle) {
		if (mixedTextStyle == null) {
			return null;
		}
		LabelMixedTextStyle labelMixedTextStyle = new LabelMixedTextStyle();
		if (mixedTextStyle.getDefaultStyle() != null) {
			labelMixedTextStyle.defaultStyle = getTextStyle(mixedTextStyle.getDefaultStyle());
		}

		labelMixedTextStyle.separatorEnabled = mixedTextStyle.isSeparatorEnabled();

		// The separator and split indexes are copied even when null, unlike in
		// getUGOMixedTextStyle, which only sets non-null values.
		labelMixedTextStyle.separator = mixedTextStyle.getSeparator();
		labelMixedTextStyle.splitIndexes = mixedTextStyle.getSplitIndexes();
		if (mixedTextStyle.getStyles() != null) {
			com.torrerio.services.components.commontypes.TextStyle[] labelTextStyles = new com.torrerio.services.components.commontypes.TextStyle[mixedTextStyle.getStyles().length];
			for (int i = 0; i < labelTextStyles.length; i++) {
				labelTextStyles[i] = getTextStyle(mixedTextStyle.getStyles()[i]);
			}
			labelMixedTextStyle.styles = labelTextStyles;
		}
		return labelMixedTextStyle;
	}
}
