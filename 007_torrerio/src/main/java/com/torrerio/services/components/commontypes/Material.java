/*
 * Describes a surface material for three-dimensional display by name, four colours, a shininess
 * exponent and a texture file name. equals and hashCode both cover all seven fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 材质(用于三维)
 */
public class Material implements Serializable {

    /**
     * 材质的名称
     */
    public String name;
    /**
     * 环境色
     */
    public java.awt.Color ambient;
    /**
     * 光化色
     */
    public java.awt.Color diffuse;
    /**
     * 自发光颜色
     */
    public java.awt.Color emission;
    /**
     * 镜面色
     */
    public java.awt.Color specular;
    /**
     * 镜面指数
     */
    public double shininess;
    /**
     * 材质的纹理文件名
     */
    public String textureFile;

    /**
     * 比较2个material是否相等
     *
     * @param obj 待比较的material
     * @return 比较结果
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false without a separate check.
        if (!(obj instanceof Material)) {
            return false;
        }
        Material rhs = (Material) obj;
        return new EqualsBuilder().append(name, rhs.name).append(ambient, rhs.ambient).append(diffuse, rhs.diffuse).append(emission, rhs.emission)
                .append(specular, rhs.specular).append(shininess, rhs.shininess).append(textureFile, rhs.textureFile)
                .isEquals();
    }

    /**
     * 获取哈希值
     *
     * @return 哈希值
     */
    @Override
    public int hashCode() {
        // Seeds 99 and 101 are odd, as HashCodeBuilder requires. The colours contribute through
        // java.awt.Color.hashCode.
        return new HashCodeBuilder(99, 101).append(name).append(ambient).append(diffuse).append(emission).append(specular)
                .append(shininess).append(textureFile).hashCode();
    }
}
