/*
 * Carries the inputs for generating a plotting graphic object. These are a library id and symbol
 * code or a string code, control points, a rank and display flags, sub-symbols, scale values and
 * points, and an edited scale point with its index. The default constructor sets libID and code to
 * -1 and strCode to empty. The copy constructor duplicates all twelve instance fields. equals,
 * hashCode and toString each cover those same twelve fields.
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
 * Title: GetGraphicObjectParameter
 * </p>
 * <p>
 * Description: 生成标绘目标对象参数类
 * </p>
 */
public class GetGraphicObjectParameter implements Serializable {
    /**
     * Supplies the localized message used when the copy constructor receives null.
     */
    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();	// 国际化后的消息提取对象
    private static final long serialVersionUID = -1704006637402474683L;

    /**
     * 库唯一标识。 默认值为-1。
     */
    public int libID;

    /**
     * 符号代码。
     */
    public int code;

    /**
     * 用字符串表示的标绘符号的代码 
     * 此参数在存储库里面的存储名，
     * 如果使用此码生成标绘符号则libID和code无效
     */
    public String strCode;

    /**
     * 输入的控制点数组，读取Trn，Geo文件的返回结果或方案标绘符号的控制点。
     */
    public Point2D[] inputPoints;

    /**
     * 兵力等级。
     */
    public int symbolRank;

    /**
     * 是否反色。
     */
    public boolean negativeImage;

    /**
     * 敌我属性，根据不同的敌我属性，图标的边框颜色显示不同。
     */
    public int surroundLineType;

    /**
     * 子符号数组。
     */
    public int[] subSymbols;

    /**
     * 对象的缩放比例（比如：散布圆的定义和3/50布设）。
     */
    public double[] scaleValues;

    /**
     * 对象的缩放参考点(比如：散布圆的定义和3/50布设)。
     */
    public Point2D[] scalePoints;

    /**
     * 当该库生成的对象支持节点编辑时，在修改节点后的最新状态。
     * newScalePoint需与newScalePointIndex配合使用，
     * 其值有效时newScalePoint的值并不为0，
     * 而newScalePointIndex的值有效使将显示在scalePoints中索引为newScalePointIndex的点。
     */
    public Point2D newScalePoint;

    /**
     * 当该库生成的对象支持节点编辑时，在修改节点后的最新状态。
     * newScalePointIndex需与newScalePoint配合使用，
     * 其值有效时将并不为-1，
     * 而newScalePoint的值有效使将显示在scalePoints中索引为newScalePointIndex的点。
     */
    public int newScalePointIndex;

    /**
     * 默认构造器。
     */
    public GetGraphicObjectParameter() {
       // Every other field keeps its Java default: null arrays and points, zero for the numbers
       // including newScalePointIndex, and false for negativeImage.
       this.libID = -1;
       this.code = -1;
       this.strCode="";
    }

    /**
     * 拷贝构造器。
     * 
     * @param getGOParameter
     *            GetGraphicObjectParameter 类
     */
    public GetGraphicObjectParameter(GetGraphicObjectParameter getGOParameter) {
        // A null source throws IllegalArgumentException with the constructor.argument.null message
        // for this class.
        if (getGOParameter == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    GetGraphicObjectParameter.class.getName()));
        }
        this.libID = getGOParameter.libID;
        this.code = getGOParameter.code;
        this.strCode = getGOParameter.strCode;
        // This array, along with subSymbols, scaleValues, scalePoints and the newScalePoint
        // object, is shared with the source by reference. Changing an element through one instance
        // is therefore visible through the other.
        this.inputPoints = getGOParameter.inputPoints;
        this.symbolRank = getGOParameter.symbolRank; 
        this.negativeImage = getGOParameter.negativeImage; 
        this.surroundLineType = getGOParameter.surroundLineType; 
        this.subSymbols = getGOParameter.subSymbols; 
        this.scaleValues = getGOParameter.scaleValues; 
        this.scalePoints = getGOParameter.scalePoints;
        this.newScalePoint = getGOParameter.newScalePoint;
        this.newScalePointIndex = getGOParameter.newScalePointIndex;
    }
    
    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. Array fields hash by their elements, so
        // two instances holding distinct arrays with equal contents hash alike, which matches
        // equals.
        return new HashCodeBuilder(9201, 9203)
            .append(this.libID)
            .append(this.code)
            .append(this.strCode)
            .append(this.inputPoints)
            .append(this.symbolRank)
            .append(this.negativeImage)
            .append(this.surroundLineType)
            .append(this.subSymbols)
            .append(this.scaleValues)
            .append(this.scalePoints)
            .append(this.newScalePoint)
            .append(this.newScalePointIndex)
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
        
        // Because this is an instanceof test, a subclass instance can compare equal when all
        // twelve fields match.
        if (!(obj instanceof GetGraphicObjectParameter)) {
            return false;
        }
        
        GetGraphicObjectParameter cell = (GetGraphicObjectParameter)obj;
        
        // EqualsBuilder compares arrays element by element, so distinct arrays with equal contents
        // count as equal. A null field equals only another null.
        return new EqualsBuilder()
            .append(this.libID, cell.libID)
            .append(this.code, cell.code)
            .append(this.strCode, cell.strCode)
            .append(this.inputPoints, cell.inputPoints)
            .append(this.symbolRank, cell.symbolRank)
            .append(this.negativeImage, cell.negativeImage)
            .append(this.surroundLineType, cell.surroundLineType)
            .append(this.subSymbols, cell.subSymbols)
            .append(this.scaleValues, cell.scaleValues)
            .append(this.scalePoints, cell.scalePoints)
            .append(this.newScalePoint, cell.newScalePoint)
            .append(this.newScalePointIndex, cell.newScalePointIndex)
            .isEquals();
    }
    
    @Override
    public String toString() {
        // Reflection lists the instance fields as name=value pairs after the short class name. It
        // skips static fields such as resource and serialVersionUID.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
