/*
 * Describes a 3D model geometry that can carry its data inline as bytes, as a file path or as an
 * online URL, together with a bounding box, a suffix and a flag for updating attributes only. The
 * copy constructor, equals and hashCode all work over these six fields plus the Geometry3D values.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 
* @Description:  模型对象，使用tiny类型的
 */
public class GeoModel3D extends Geometry3D {
    private static final long serialVersionUID = 5875672039155394454L;

    /**       
     *
     * 构造函数，创建模型对象。
     *       
     */
    public GeoModel3D() {
        type = GeometryType.GEOMODEL3D;
        // Sets onlyUpdateAttribute to false explicitly; the other fields keep Java defaults, which
        // are null for the arrays and strings.
        onlyUpdateAttribute = false;
    }

    /**
     * 地理对象的包围盒
     */
    public BoundingBox3D boundingBox;
    /**
     * 模型的二进制数据
     */
    public byte[] model;

    /**
     * 模型所在文件路径
     */
    public String filePath;

    /**
     * 模型在线Url
     */
    public String  modelUrl;

    /**
     * 是否只更新属性
     */
    public boolean onlyUpdateAttribute;

	/**
	 * 模型后缀
	 */
	public byte[] suffix;

    /**
     * Assigns references, so the copy shares the model and suffix byte arrays and the bounding box
     * with the source; writing into one array changes both objects.
     */
    public GeoModel3D(GeoModel3D g) {
        super(g);
        this.boundingBox = g.boundingBox;
        this.model = g.model;
        this.filePath = g.filePath;
        this.modelUrl = g.modelUrl;
        this.onlyUpdateAttribute = g.onlyUpdateAttribute;
        this.suffix = g.suffix;

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoModel3D g = (GeoModel3D) obj;
        // The byte arrays are compared by content, not by reference, and the class must match
        // exactly.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(boundingBox,g.boundingBox)
                .append(model,g.model)
                .append(filePath,g.filePath)
                .append(modelUrl,g.modelUrl)
                .append(onlyUpdateAttribute,g.onlyUpdateAttribute)
				.append(suffix,g.suffix)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1025,1027)
                .append(super.hashCode())
                .append(boundingBox)
                .append(model)
                .append(filePath)
                .append(modelUrl)
                .append(onlyUpdateAttribute)
				.append(suffix)
                .hashCode();
    }
}
