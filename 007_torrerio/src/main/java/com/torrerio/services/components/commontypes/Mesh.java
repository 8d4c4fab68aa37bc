/*
 * Bundles a model's vertex, normal, index, texture-coordinate and color arrays with its material,
 * and compares two meshes by the content of all six fields. equals and hashCode walk the same six
 * fields, so a field added to one must be added to the other to keep them consistent.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维图层数据模型
 */

public class Mesh implements Serializable{
    /**
     * 模型顶点坐标数组
     */
    public double[] vectices;

    /**
     * 模型法线坐标数组
     */
    public double[] nomals;

    /**
     * 模型索引数组
     */
    public int[] indexes;

    /**
     * 模型纹理坐标数组
     */
    public double[] textureCoords;

    /**
     * 模型材质
     */
    public Material material;
    
    /**
     * 模型颜色数组
     */
    public Color[] colors;

    /**
     * EqualsBuilder compares the arrays element by element rather than by reference, and a null
     * obj fails the instanceof test before any cast.
     */
    public boolean equals(Object obj){
		if (!(obj instanceof Mesh)) {
            return false;
        }
        Mesh other = (Mesh) obj;
        return new EqualsBuilder()
            .append(this.indexes, other.indexes)
            .append(this.material, other.material)
            .append(this.nomals, other.nomals)
            .append(this.textureCoords, other.textureCoords)
            .append(this.vectices, other.vectices)
            .append(this.colors, other.colors)
            .isEquals();

	}
	
	 public int hashCode(){
        return new HashCodeBuilder(123, 125)
        		.append(this.indexes)
        		.append(this.material)
        		.append(this.nomals)
                .append(this.textureCoords)
                .append(this.vectices)
                .append(this.colors)
                .toHashCode();
    }
    
}
