/*
 * Holds every setting of a label theme: range items and unique-value items with their text styles,
 * background and leader-line styles, along-line and overlap rules, offsets, expressions, uniform
 * styles and a jagged grid of matrix cells. The no-argument constructor sets the label type and a
 * few defaults. The copy constructor, reached through copy(), rebuilds nested styles, item arrays,
 * matrix cells and the memoryData map, so the copy can be edited on its own. equals and hashCode
 * combine the super state with the fields declared here. isHavingValidItems and
 * isHavingValidUniqueItems check that range items form adjacent, non-empty ranges and that unique
 * values are present and distinct.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 标签专题图类。
 * <p>
 * 标签专题图可以根据设置的标签表达式从一个“属性字段”或“属性表达式”中读取每个地物对象对应的标签文本，以文本串的形式进行显示。
 * </p>
 * <p>
 * 标签专题图在 UI 界面中的标识如下图所示：
 * <center><div><img src ="../../../image/ThemeLabel.jpg"/></div></center>
 * </p>
 *
 */
public class ThemeLabel extends Theme {

    private static final long serialVersionUID = -5325730524090885010L;

    /**
     * Used only to look up the error message for a matrix cell whose type the copy constructor
     * does not recognize.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 标签专题图项数组。
     */
    public ThemeLabelItem[] items;

    /**
     * 单值标签专题图项数组。
     */
    public ThemeLabelUniqueItem[] uniqueItems;

    /**
     * 标签背景风格。
     */
    public Style backStyle;

    /**
     * 标签背景形状。
     */
    public LabelBackShape labelBackShape;

    /**
     * 标签超长模式。
     * <p>
     * 表示点、线、面对象进行专题图渲染时，若标签内容的长度超过某一阈值后，该标签的处理方式。
     * </p>
     */
    public LabelOverLengthMode labelOverLengthMode;

    /**
     * 是否显示标签动画。
     */
    public boolean flowEnabled;

    /**
     * 是否沿曲线标注。
     */
    public boolean alongLine;

    /**
     * 引导线风格。
     */
    public Style leaderLineStyle;

    /**
     * 标签沿曲线标注时各个字符的方向。 只有在 alongLine 为 true 的时候有效。
     */
    public AlongLineDirection alongLineDirection;

    /**
     * 设置每个标签的文本角度是否固定。
     */
    public boolean angleFixed;

    /**
     * 设置是否启动避免标签重叠。
     * <p>
     * 用来设置是否启动避免地图浏览过程中出现重叠标签的。当设置为 true 时，地图浏览窗口中的标签专题图避免了标签满屏显示；反之，为 false
     * 时，地图浏览窗口中的标签专题图可能出现标签压盖。
     * </p>
     */
    public boolean overlapAvoided;

    /**
     * 是否避免地图浏览窗口重复显示标签。
     * <p>
     * 若标签专题图层设置重复标签避免，在较小比例尺显示地图信息时，整个画面可能较为空旷空。
     * </p>
     */
    public boolean repeatedLabelAvoided;

    /**
     * 设置标签重复间隔。
     */
    public double labelRepeatInterval;

    /**
     * 设置标签的水平偏移量。 标签在水平方向向右偏移时，该值为正数，反之，该值为负数。
     */
    public String offsetX;

    /**
     * 设置标签的垂直偏移量。 标签在竖直方向向上偏移时，该值为正数，反之，该值为负数。
     */
    public String offsetY;

    /**
     * 是否固定标签文本与对象的偏移量。
     */
    public boolean offsetFixed;

    /**
     * 是否固定标签重复间隔。
     */
    public boolean repeatIntervalFixed;

    /**
     * 设置最大的标签字符数，默认值是 256，有效值范围： [1, ...]。 当标签专题图中的标签长度超过该值的处理方式由 LabelOverLengthMode
     * 进行设置。
     */
    public int maxLabelLength;

    /**
     * 设置是否显示标签的引导线。默认不显示。
     */
    public boolean leaderLineDisplayed;

    /**
     * 设置文本表达式。 标签专题图层中，文本表达式为标签显示的内容。 属性范围表达式中需要将各个参与的字段用"[ ]"符号括起来，并在字段间添加运算符，如[face]*2+[area]。
     */
    public String rangeExpression;

    /**
     * 设置单值专题图的字段表达式。
     */
    public String uniqueExpression;

    /**
     * 设置标签表达式。 标签专题图层中，标签表达式为标签显示的内容。 设置了该字段后，用该字段的表达式替代 labelField 参与渲染。 labelExpression 中需要将字段用"[ ]”括起来，并在字段间添加运算符，如[name]+[age]。
     */
    public String labelExpression;

    /**
     * 设置标签数字显示的精度。 例如 -1.457 设置为 0xFFFFFFFF 时，不小数点位数，处理后的结果为 -1; 1.24156 设置为 0x00000002 时，保留两位小数点数，处理后的结果为 1.24; 2.57 设置为 0x00000000 时，小数点后数字被丢弃，处理后的结果为 3。
     */
    public int numericPrecision;

    /**
     * 专题图的统一文本风格。
     */
    public TextStyle uniformStyle;

    /**
     * 专题图的统一图文风格。
     */
    public LabelMixedTextStyle uniformMixedStyle;

    /**
     * 框格风格集合。
     */
    public LabelMatrixCell[][] matrixCells;

    /**
     * 框格的行高。
     */
    public int maxTextHeight;

    /**
     * 框格的宽度，范围为 [5, 500]。
     */
    public int maxTextWidth;

    /**
     * 最小栅格高度。
     * <p>
     * 该字段用于自动换行。当框格高度小于该值时，将不显示标签文本。
     * </p>
     */
    public int minTextHeight;

    /**
     * 最小栅格宽度。
     * <p>
     * 该字段用于配合栅格高度进行自动换行。当框格宽度小于该值时，将不显示标签文本。
     * </p>
     */
    public int minTextWidth;

    /**
     * 是否自动换行。
     * <p>
     * 设置在框格标签时，是否根据标签文本内容自动选择最优行列数。
     * </p>
     * <p>
     * 图例效果如下：
     * <center><div><img src ="../../../image/ThemeLabelWordWrap.jpg"/></div></center>
     * </p>
     */
    public boolean smallGeometryLabeled;

    /**
     * 两个相邻标签间空隙是文本长度的倍数。
     */
    public double textSpace;

    /**
     * 构造函数。
     */
    public ThemeLabel() {
        // Every field not set here keeps its Java default of false, 0 or null, so expressions,
        // styles and item arrays all start out null.
        this.type = ThemeType.LABEL;
        // 默认无标签背景形状。
        this.labelBackShape = LabelBackShape.NONE;
        // 默认超长模式为 OMIT。
        this.labelOverLengthMode = LabelOverLengthMode.OMIT;
        this.maxLabelLength = 256;
    }

    /**
     * 标签专题图类的拷贝构造函数。
     * 
     * @param themeLabel 用于复制的标签专题图。
     */
	public ThemeLabel(ThemeLabel themeLabel) {
		// Inherited fields come from the Theme copy constructor.
		super(themeLabel);
		// type is reassigned only when the source is a LABEL theme, and any other value stays as
		// the super constructor left it. Because equals is called on the constant, a null source
		// type fails the test instead of throwing.
		if (ThemeType.LABEL.equals(themeLabel.type)) {
			this.type = themeLabel.type;
		}
		this.alongLine = themeLabel.alongLine;
		this.alongLineDirection = themeLabel.alongLineDirection;
		this.angleFixed = themeLabel.angleFixed;
		// Styles are rebuilt with their copy constructors, so later edits to one theme's
		// background style do not reach the other. A null style stays null.
		if (themeLabel.backStyle != null) {
			this.backStyle = new Style(themeLabel.backStyle);
		}
		this.flowEnabled = themeLabel.flowEnabled;
		// Each non-null item is copied through its copy constructor, while null entries stay null
		// and array lengths are kept.
		if (themeLabel.items != null) {
			this.items = new ThemeLabelItem[themeLabel.items.length];
			for (int i = 0; i < this.items.length; i++) {
				if (themeLabel.items[i] != null) {
					this.items[i] = new ThemeLabelItem(themeLabel.items[i]);
				}
			}
		}
		if (themeLabel.uniqueItems != null) {
			this.uniqueItems = new ThemeLabelUniqueItem[themeLabel.uniqueItems.length];
			for (int i = 0; i < this.uniqueItems.length; i++) {
				if (themeLabel.uniqueItems[i] != null) {
					this.uniqueItems[i] = new ThemeLabelUniqueItem(themeLabel.uniqueItems[i]);
				}
			}
		}
		this.labelBackShape = themeLabel.labelBackShape;
		this.labelExpression = themeLabel.labelExpression;
		this.labelOverLengthMode = themeLabel.labelOverLengthMode;
		this.labelRepeatInterval = themeLabel.labelRepeatInterval;
		this.leaderLineDisplayed = themeLabel.leaderLineDisplayed;
		if (themeLabel.leaderLineStyle != null) {
			this.leaderLineStyle = new Style(themeLabel.leaderLineStyle);
		}
		// Rows may differ in length and are rebuilt one at a time, and a null row or cell stays
		// null. Each cell goes through the copy constructor of its concrete class, so a
		// LabelSymbolCell is copied as a LabelSymbolCell.
		if (themeLabel.matrixCells != null) {
			this.matrixCells = new LabelMatrixCell[themeLabel.matrixCells.length][];
			for (int i = 0; i < this.matrixCells.length; i++) {
				if (themeLabel.matrixCells[i] != null) {
					this.matrixCells[i] = new LabelMatrixCell[themeLabel.matrixCells[i].length];
					for (int j = 0; j < this.matrixCells[i].length; j++) {
						if (themeLabel.matrixCells[i][j] != null) {
							if (themeLabel.matrixCells[i][j] instanceof LabelImageCell) {
								this.matrixCells[i][j] = new LabelImageCell(
										(LabelImageCell) themeLabel.matrixCells[i][j]);
							} else if (themeLabel.matrixCells[i][j] instanceof LabelSymbolCell) {
								this.matrixCells[i][j] = new LabelSymbolCell(
										(LabelSymbolCell) themeLabel.matrixCells[i][j]);
							} else if (themeLabel.matrixCells[i][j] instanceof LabelThemeCell) {
								this.matrixCells[i][j] = new LabelThemeCell(
										(LabelThemeCell) themeLabel.matrixCells[i][j]);
							} else {
								// Any other LabelMatrixCell type stops construction with an
								// IllegalStateException carrying a localized message, so a new
								// cell type needs its own branch above.
								throw new IllegalStateException(
										resource
												.getMessage("ThemeLabel.constructor.LabelMatrixCell.unknown"));
							}
						}
					}
				}
			}
		}
		this.maxLabelLength = themeLabel.maxLabelLength;
		this.maxTextHeight = themeLabel.maxTextHeight;
		this.maxTextWidth = themeLabel.maxTextWidth;
		this.minTextHeight = themeLabel.minTextHeight;
		this.minTextWidth = themeLabel.minTextWidth;
		this.numericPrecision = themeLabel.numericPrecision;
		this.offsetFixed = themeLabel.offsetFixed;
		// offsetX, offsetY and the expressions are Strings, which are immutable, so sharing them
		// with the source is enough.
		this.offsetX = themeLabel.offsetX;
		this.offsetY = themeLabel.offsetY;
		this.overlapAvoided = themeLabel.overlapAvoided;
		this.rangeExpression = themeLabel.rangeExpression;
		this.uniqueExpression = themeLabel.uniqueExpression;
		this.repeatedLabelAvoided = themeLabel.repeatedLabelAvoided;
		this.repeatIntervalFixed = themeLabel.repeatIntervalFixed;
		this.smallGeometryLabeled = themeLabel.smallGeometryLabeled;
		this.textSpace = themeLabel.textSpace;

		// The uniform styles get their own copies, as backStyle does.
		if (themeLabel.uniformMixedStyle != null) {
			this.uniformMixedStyle = new LabelMixedTextStyle(themeLabel.uniformMixedStyle);
		}
		if (themeLabel.uniformStyle != null) {
			this.uniformStyle = new TextStyle(themeLabel.uniformStyle);
		}

		// memoryData gets a new HashMap holding the same entries. Adding or removing keys on one
		// theme leaves the other's map unchanged, but the value objects themselves are shared.
		if (themeLabel.memoryData == null) {
			this.memoryData = null;
		} else {
			this.memoryData = new HashMap<>();
			this.memoryData.putAll(themeLabel.memoryData);
		}
	}
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeLabel)) {
            return false;
        }

        ThemeLabel themeLabel = (ThemeLabel) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Arrays, including the two-dimensional matrixCells, are compared element by element by
        // EqualsBuilder, so equal items held in different arrays still match. offsetX and offsetY
        // are compared as text, so "1" and "1.0" differ, and memoryData takes no part in the
        // comparison.
        builder.appendSuper(super.equals(obj))
                .append(this.items, themeLabel.items)
                .append(this.uniqueItems, themeLabel.uniqueItems)
                .append(this.backStyle, themeLabel.backStyle)
                .append(this.labelBackShape, themeLabel.labelBackShape)
                .append(this.labelOverLengthMode, themeLabel.labelOverLengthMode)
                .append(this.flowEnabled, themeLabel.flowEnabled)
                .append(this.alongLine, themeLabel.alongLine)
                .append(this.angleFixed, themeLabel.angleFixed)
                .append(this.overlapAvoided, themeLabel.overlapAvoided)
                .append(this.repeatedLabelAvoided, themeLabel.repeatedLabelAvoided)
                .append(this.labelRepeatInterval, themeLabel.labelRepeatInterval)
                .append(this.offsetX, themeLabel.offsetX).append(this.offsetY, themeLabel.offsetY)
                .append(this.maxLabelLength, themeLabel.maxLabelLength)
                .append(this.leaderLineStyle, themeLabel.leaderLineStyle)
                .append(this.leaderLineDisplayed, themeLabel.leaderLineDisplayed)
                .append(this.rangeExpression, themeLabel.rangeExpression)
                .append(this.uniqueExpression, themeLabel.uniqueExpression)
                .append(this.labelExpression, themeLabel.labelExpression)
                .append(this.uniformStyle, themeLabel.uniformStyle)
                .append(this.uniformMixedStyle, themeLabel.uniformMixedStyle)
                .append(this.matrixCells, themeLabel.matrixCells)
                .append(this.alongLineDirection, themeLabel.alongLineDirection)
                .append(this.maxTextHeight, themeLabel.maxTextHeight)
                .append(this.maxTextWidth, themeLabel.maxTextWidth)
                .append(this.minTextHeight, themeLabel.minTextHeight)
                .append(this.minTextWidth, themeLabel.minTextWidth)
                .append(this.numericPrecision, themeLabel.numericPrecision)
                .append(this.offsetFixed, themeLabel.offsetFixed)
                .append(this.repeatIntervalFixed, themeLabel.repeatIntervalFixed)
                .append(this.smallGeometryLabeled, themeLabel.smallGeometryLabeled)
                .append(this.textSpace, themeLabel.textSpace);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // 133 and 135 are odd, as HashCodeBuilder requires, and arrays, including matrixCells, are
        // hashed by content to match equals.
        HashCodeBuilder builder =
                new HashCodeBuilder(133, 135)
                        .append(super.hashCode())
                        .append(this.items)
                        .append(this.uniqueItems)
                        .append(this.backStyle)
                        .append(this.flowEnabled)
                        .append(this.alongLine)
                        .append(this.angleFixed)
                        .append(this.overlapAvoided)
                        .append(this.repeatedLabelAvoided)
                        .append(this.labelRepeatInterval)
                        .append(this.offsetX)
                        .append(this.offsetY)
                        .append(this.maxLabelLength)
                        .append(this.leaderLineStyle)
                        .append(this.leaderLineDisplayed)
                        .append(this.rangeExpression)
                        .append(this.uniqueExpression)
                        .append(this.labelExpression)
                        .append(this.uniformStyle)
                        .append(this.uniformMixedStyle)
                        .append(this.matrixCells)
                        .append(this.maxTextHeight)
                        .append(this.maxTextWidth)
                        .append(this.minTextHeight)
                        .append(this.minTextWidth)
                        .append(this.numericPrecision)
                        .append(this.offsetFixed)
                        .append(this.repeatIntervalFixed)
                        .append(this.smallGeometryLabeled)
                        .append(this.textSpace);
        // The three enum fields are hashed by name, so the result does not rest on the identity
        // hash codes of enum constants, and a null value is skipped. equals compares these fields
        // directly, so equal themes still hash the same.
        if (this.alongLineDirection != null) {
            builder.append(this.alongLineDirection.name());
        }
        if (this.labelBackShape != null) {
            builder.append(this.labelBackShape.name());
        }
        if (this.labelOverLengthMode != null) {
            builder.append(this.labelOverLengthMode.name());
        }

        return builder.toHashCode();
    }

    
    @Override
    public Theme copy() {
        return new ThemeLabel(this);
    }
    
    /**
     * 判断该标签专题图是否含有合法的标签专题图项。
     * <p>
     * 
     * 标签专题图项合法的情况如下：
     * </p>
     * <p>
     * <ul>
     * <li>至少含有一个专题图项；
     * <li>首个分段对象：
     * <ul>
     * <li>标签范围起始值必定小于终止值。
     * </ul>
     * <li>从第二个开始的分段对象：
     * <ul>
     * <li>所有对象标签范围起始值必定小于终止值；
     * <li>分段之间必定存在上一段的范围终止值等于当前段的范围起始值。
     * </ul>
     * </ul>
     * </p>
     * <p>
     * 该类的专题图项均包含了范围起始值、范围终止值等属性，有了这些属性，并不是说明这一组属性构成了一个有意义的分段。上面列出的情况仅仅是该类的专题图项正确构成的情形。
     * </p>
     * <p>
     * 实际应用中，用户可能会：
     * <ul>
     * <li>无意中修改某些自动生成的字段或者使用一些不规范的手段修改自动生成的标签字段
     * <li>通过不规范的手段生成或者修改此字段
     * </ul>
     * </p>
     * <p>
     * 这都有可能导致这些属性构成的标签专题图项不合法，故提供该方法来区分这两种情形，以便进行更加深入的使用该类对象。
     * </p>
     * 
     * @return 若含有合法的专题图项，则返回 true；否则返回 false。
     */
    public boolean isHavingValidItems() {
        // A null or empty items array fails at once.
        if (this.items == null || this.items.length == 0) {
            return false;
        }
        boolean valid = true;
        // fromRange carries the end of the previous item and is read only from the second item on,
        // so its starting value of 0 is never compared.
        double fromRange = 0;
        if (this.items.length > 1) {
            // For [0,10], [10,20], [20,30] every start matches the previous end and lies below its
            // own end, so the result is true. For [0,10], [12,20] the second start is 2 away from
            // 10, and the loop stops with false.
            for (int i = 0; i < this.items.length; i++) {
                // 专题图项不能为空
                if (this.items[i] == null) {
                    valid = false;
                    break;
                }
                // 检察上一段的结束值与当前段的起始值是否一致。
                if (i > 0 && !(Math.abs(this.items[i].start - fromRange) < 1e-10)) {
                    valid = false;
                    break;
                }
                fromRange = this.items[i].end;
                // 起始值与结束值的大小比较
                if (this.items[i].start >= this.items[i].end) {
                    valid = false;
                    break;
                }
            }
        } else {
            // 此时长度只有一个
            if (this.items[0] == null || this.items[0].end <= this.items[0].start) {
                valid = false;
            }
        }
        return valid;
    }
    
    
    /**
     * 判断标签专题图的单值项是否合理。
     * <p>
     * 合理是指：<br/> 1. 至少有一个对象。<br/> 2. 所有对象及其专题值均不为 null。<br/> 3. 任意两个对象的专题值不能相同。<br/>
     * </p>
     * 
     * @return 标签专题图的单值项合理，则返回 true；否则返回 false。
     */
    public boolean isHavingValidUniqueItems() {
        // A null or empty array is rejected up front.
        if (this.uniqueItems == null || this.uniqueItems.length == 0) {
            return false;
        }

        boolean valid = true;
        if (this.uniqueItems != null && this.uniqueItems.length > 0) {
            int length = this.uniqueItems.length;
            // Holds the values accepted so far. Each new value is checked against all of them, so
            // the work grows with the square of the item count, and String.equals is used, so "A"
            // and "a" count as distinct.
            List<String> uniqueItemList = new ArrayList<String>();
            for (int i = 0; i < length; i++) {
                ThemeLabelUniqueItem uniqueItem = this.uniqueItems[i];
                if (uniqueItem == null) {
                    valid = false;
                    break;
                }
                if (uniqueItem.unique == null) {
                    valid = false;
                    break;
                }
                // The break below leaves only this inner loop, and the valid check after it ends
                // the outer loop too. For the values "a", "b", "a", the third item matches the
                // first and the method returns false.
                for (int j = 0; j < uniqueItemList.size(); j++) {
                    if (uniqueItem.unique.equals(uniqueItemList.get(j))) {
                        valid = false;
                        break;
                    }
                }
                if (!valid) {
                    break;
                }
                // A value is recorded only once it has passed every check.
                uniqueItemList.add(uniqueItem.unique);
            }
        } else {
            valid = false;
        }

        return valid;
    }
}
