/*
 * Describes a single element of a plotting graphic: its type number, position points, a shape
 * style and a text style, edge line settings, text content, a closed-curve flag and seven limit
 * flags. The default constructor builds fresh style objects and fills in set values. The copy
 * constructor builds new point, style and edge colour objects, so the copy does not hold its
 * source's instances of them. equals, hashCode and toString all cover the same seventeen instance
 * fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * <p>
 * Title: GraphicObjectCell
 * </p>
 * <p>
 * Description: 单个图元参数；
 * </p>
 */
public class GraphicObjectCell implements Serializable {

    private static final long serialVersionUID = 7422357456664869824L;
    
    /**
     * Supplies the localized message used when the copy source is null.
     */
    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();	// 国际化后的消息提取对象

    /**
     * 图元类型；
     */
    public  int type;

    /**
     * 是否绘制边线；
     */
    public  boolean  surroundLineFlag;

    /**
     * 点的坐标位置信息数组；
     */
    public  Point2D[]  positionPoints;


    /**
     * 图元风格；
     */
    public  Style  style;

    /**
     * 文本风格；
     */
    public  TextStyle  textStyle;


    /**
     * 边线类型；
     */
    public  int  surroundLineType;

    /**
     * 边线颜色；
     */
    public Color  surroundLineColor;
    
    /**
     * 边线宽度；
     */
    public  double   surroundLineWidth;
    
    /**
     * 注记字符内容，默认为空；
     */
    public  String  textContent;

    /**
     * 折线闭合标识，默认不闭合标识；
     */
    public  boolean polybezierClose;

    /**
     * 线型是否限制；
     */
    public  boolean lineTypeLimit;

    /**
     * 线宽是否限制；
     */
    public  boolean lineWidthLimit;

    /**
     * 线色是否限制；
     */
    public  boolean lineColorLimit;

    /**
     * 填充模式是否限制；
     */
    public  boolean fillLimit;

    /**
     * 填充颜色是否限制；
     */
    public  boolean  fillColorLimit;
    
    /**
     * 边线是否限制；
     */
    public  boolean  surroundLineLimit;
    
    /**
     * 字体颜色是否限制；
     */
    public  boolean  fontColorLimit;
    
    /**
     * 默认构造器。
     */
    public GraphicObjectCell() {
        // type starts at -1 and surroundLineWidth at 1. positionPoints is never assigned here, so
        // it stays null.
        this.type = -1;
        this.surroundLineFlag = false;
        this.surroundLineType = 0;
        this.surroundLineWidth = 1;
        this.surroundLineColor = new Color(255, 255, 0);
        // textStyle must exist before its foreColor and fontHeight are assigned on the next lines;
        // otherwise those assignments would throw NullPointerException.
        this.textStyle = new TextStyle();
        this.textStyle.foreColor = new Color(0, 0, 0);
        this.textStyle.fontHeight = 7;
        this.style = new Style();
        // textContent starts empty rather than null, and all seven limit flags start false.
        this.textContent = "";
        this.polybezierClose = false;
        this.lineTypeLimit = false;
        this.lineWidthLimit = false;
        this.lineColorLimit = false;
        this.fillLimit = false;
        this.fillColorLimit = false;
        this.surroundLineLimit = false;
        this.fontColorLimit = false;
    }

    /**
     * 拷贝构造器。
     * 
     * @param geoCell
     *            GraphicObjectCell 类
     */
    public GraphicObjectCell(GraphicObjectCell geoCell) {
        // A null source throws IllegalArgumentException with the constructor.argument.null message
        // for this class.
        if (geoCell == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    GraphicObjectCell.class.getName()));
        }
        
        this.type = geoCell.type;
        this.surroundLineFlag = geoCell.surroundLineFlag;
        // Builds a new array of the same length and a new Point2D for each entry. For three source
        // points, the copy gets three new Point2D objects, so moving one of them never moves the
        // source's.
        if (geoCell.positionPoints != null) {
            this.positionPoints = new Point2D[geoCell.positionPoints.length];
            for(int i=0;i<geoCell.positionPoints.length;i++){
                this.positionPoints[i] = new Point2D(geoCell.positionPoints[i]);
            }
        }
        
        // This constructor applies none of the defaults. A null style, textStyle or
        // surroundLineColor in the source therefore stays null in the copy.
        if (geoCell.style != null) {
            this.style = new Style(geoCell.style);
        }
        
        if (geoCell.textStyle != null) {
            this.textStyle = new TextStyle(geoCell.textStyle);
        }
        
        this.surroundLineType = geoCell.surroundLineType;
        if (geoCell.surroundLineColor != null) {
            this.surroundLineColor = new Color(geoCell.surroundLineColor);
        }
        this.surroundLineWidth = geoCell.surroundLineWidth;
        this.textContent = geoCell.textContent;
        this.polybezierClose = geoCell.polybezierClose;
        this.lineTypeLimit = geoCell.lineTypeLimit;
        this.lineWidthLimit = geoCell.lineWidthLimit;
        this.lineColorLimit = geoCell.lineColorLimit;
        this.fillLimit = geoCell.fillLimit;
        this.fillColorLimit = geoCell.fillColorLimit;
        this.surroundLineLimit = geoCell.surroundLineLimit;
        this.fontColorLimit = geoCell.fontColorLimit;
    }
    
    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The append order differs from the
        // comparison order in equals, which does not affect equality, but reordering the appends
        // here changes the hash value.
        return new HashCodeBuilder(9301, 9303)
            .append(this.type)
            .append(this.surroundLineFlag)
            .append(this.positionPoints)
            .append(this.surroundLineType)
            .append(this.surroundLineWidth)
            .append(this.surroundLineColor)
            .append(this.style)
            .append(this.textStyle)
            .append(this.textContent)
            .append(this.polybezierClose)
            .append(this.lineTypeLimit)
            .append(this.lineWidthLimit)
            .append(this.lineColorLimit)
            .append(this.fillLimit)
            .append(this.fillColorLimit)
            .append(this.surroundLineLimit)
            .append(this.fontColorLimit)
            .toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        
        if (obj == this) {
            return true;
        }
        
        // Because this is an instanceof test, a subclass instance can equal this one when all
        // seventeen fields match.
        if (!(obj instanceof GraphicObjectCell)) {
            return false;
        }
        
        GraphicObjectCell cell = (GraphicObjectCell)obj;
        
        // positionPoints compare element by element through Point2D equals. surroundLineWidth
        // compares by Double.doubleToLongBits, so 0.0 and -0.0 differ while two NaN widths are
        // equal.
        return new EqualsBuilder()
            .append(this.type, cell.type)
            .append(this.surroundLineFlag, cell.surroundLineFlag)
            .append(this.positionPoints, cell.positionPoints)
            .append(this.surroundLineType, cell.surroundLineType)
            .append(this.surroundLineWidth, cell.surroundLineWidth)
            .append(this.surroundLineColor, cell.surroundLineColor)
            .append(this.textStyle, cell.textStyle)
            .append(this.style, cell.style)
            .append(this.textContent, cell.textContent)
            .append(this.polybezierClose, cell.polybezierClose)
            .append(this.lineTypeLimit, cell.lineTypeLimit)
            .append(this.lineWidthLimit, cell.lineWidthLimit)
            .append(this.lineColorLimit, cell.lineColorLimit)
            .append(this.fillLimit, cell.fillLimit)
            .append(this.fillColorLimit, cell.fillColorLimit)
            .append(this.surroundLineLimit, cell.surroundLineLimit)
            .append(this.fontColorLimit, cell.fontColorLimit)
            .isEquals();
    }
    
    @Override
    public String toString() {
        // Reflection prints each instance field as name=value after the short class name, skipping
        // static fields such as resource. Nested style objects appear through their own toString.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
