/*
 * Names the texture materials for the six faces of a three-dimensional model: the whole group, the
 * sides, top, bottom, start and end. All six are plain strings. The copy constructor copies the
 * six references, and equals and hashCode compare and hash the same six fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维模型贴纹理扩展参数，设置Group、SideFaces、TopFace、BottomFace、Start、End六个面片的贴图的名字及其参数。
 */
public class MaterialParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 构造方法
     */
    public MaterialParameter() {
    }

    /**
     * 拷贝构造方法
     *
     * @param materialParameter
     * 待拷贝的材质参数
     */
    public MaterialParameter(MaterialParameter materialParameter) {
        // A null argument fails with a NullPointerException at this first read. Strings are
        // immutable, so copying the references is enough to make the copy independent of the
        // source.
        groupMaterial = materialParameter.groupMaterial;
        sideMaterial = materialParameter.sideMaterial;
        topMaterial = materialParameter.topMaterial;
        bottomMaterial = materialParameter.bottomMaterial;
        startMaterial = materialParameter.startMaterial;
        endMaterial = materialParameter.endMaterial;
    }

    /**
     * Apply按此材质模型整体外观。
     */
    public String groupMaterial;
    /**
     * 贴图绑定几何体侧面方法，名称带有flip表示以攀岩的方式贴一次图(关于z轴对称)
     * ，否则在南北侧面都贴相同的图。
     * 枚举值：RepeatHorizontal(水平横向重复铺瓦)、RepeatHorizontalFlipNorth(以攀岩的方式水平横向重复铺瓦，北侧面镜向)
     * 、RepeatHorizontalFlipSouth(以攀岩的方式水平横向重复铺瓦，南侧面镜向)、RepeatHorizontalVertical(上下横向重复铺瓦)
     * 、RepeatHorizontalVerticalFlipNorth(上下横向重复铺瓦，北侧面镜向)、RepeatHorizontalVerticalFlipSouth(
     * 上下横向重复铺瓦，南侧面镜向)、RepeatVertical(横向重复铺瓦)。
     */
    public String sideMaterial;
    /**
     * 贴图绑定几何体Z轴负方向的那个面，名称带有flip表示关于Y轴方向上下镜向。
     */
    public String topMaterial;
    /**
     * 贴图绑定几何体Z轴正方向面，名称带有flip表示关于Y轴方向上下镜向。
     */
    public String bottomMaterial;
    /**
     * 参数为贴图绑定几何体Y轴负方向面，名称带有flip表示Z轴负方向为上。
     */
    public String startMaterial;
    /**
     * 参数为贴图绑定几何体Y轴正方向面，名称带有flip表示Z轴负方向为上。
     */
    public String endMaterial;

    /**
     * 获取HashCode
     *
     * @return HashCode
     */
    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires, and a null name contributes a fixed
        // value rather than failing.
        return new HashCodeBuilder(211, 213).append(groupMaterial).append(sideMaterial).append(topMaterial)
                .append(bottomMaterial).append(startMaterial).append(endMaterial).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires the exact same class, unlike the instanceof test used by the other types here,
        // so a subclass instance never equals a plain MaterialParameter.
        if (obj.getClass() != getClass()) {
            return false;
        }

        MaterialParameter rhs = (MaterialParameter) obj;
        return new EqualsBuilder().append(groupMaterial, rhs.groupMaterial).append(sideMaterial, rhs.sideMaterial)
                .append(topMaterial, rhs.topMaterial).append(bottomMaterial, rhs.bottomMaterial)
                .append(startMaterial, rhs.startMaterial).append(endMaterial, rhs.endMaterial).isEquals();
    }
}
