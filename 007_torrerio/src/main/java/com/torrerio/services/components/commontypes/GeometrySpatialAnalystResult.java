/*
 * Holds the outcome of a geometry analysis: a success flag and message inherited from the parent,
 * a result geometry and an image. The copy constructor rejects null, rebuilds the geometry and the
 * image through their copy constructors, and assigns succeed and message directly. equals consults
 * the parent's equals and then compares all four values, and hashCode hashes the same four.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 图形分析结果类
 * <p>
 * 该类用于储存地图分析的结果信息,包含是否成功、消息、几何结果以及图片资源
 * </p>
 * <br/>
 */
public class GeometrySpatialAnalystResult extends SpatialAnalystResult
{
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = 1L;

    /**
     * 分析结果几何对象
     */
    public Geometry resultGeometry;

    /**
     * 分析结果的图片资源
     */
    public ImageResult image;

    /**
     * 构造函数
     */
    public GeometrySpatialAnalystResult()
    {
        super();
    }

    /**
     * 构造函数
     *
     * @param geometrySpatialAnalystResult GeometrySpatialAnalystResult对象
     */
    public GeometrySpatialAnalystResult(GeometrySpatialAnalystResult geometrySpatialAnalystResult)
    {
        // The implicit super() runs first; this check then comes before any field is read, so a
        // null source gives IllegalArgumentException with a localized message.
        if (geometrySpatialAnalystResult == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", GeometrySpatialAnalystResult.class.getName()));
        }
        if (geometrySpatialAnalystResult.resultGeometry != null) {
            // Geometry's copy constructor creates a plain Geometry whatever the source's runtime
            // class, and a null source geometry leaves the field null.
            this.resultGeometry = new Geometry(geometrySpatialAnalystResult.resultGeometry);
        }
        this.succeed = geometrySpatialAnalystResult.succeed;
        this.message = geometrySpatialAnalystResult.message;
        if (geometrySpatialAnalystResult.image != null) {
            // The image is rebuilt rather than shared, and a null image on the source leaves this
            // one null.
            this.image = new ImageResult(geometrySpatialAnalystResult.image);
        }
    }

    @Override
    public boolean equals(Object other) {
        return (other == this || this.preEqual(other)
                && this.equalTo(other));
    }

    @Override
    public int hashCode() {
        // The same four values as in equalTo are hashed, so equal results get equal hash codes.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1409, 1411);
        hashCodeBuilder.append(this.resultGeometry);
        hashCodeBuilder.append(this.succeed);
        hashCodeBuilder.append(this.message);
        hashCodeBuilder.append(this.image);
        return hashCodeBuilder.toHashCode();
    }

    private boolean preEqual(Object obj) {
        // The superclass is SpatialAnalystResult, not Object, so the first test is always false
        // and the parent's equals always runs.
        return (GeometrySpatialAnalystResult.class.getSuperclass().equals(
                Object.class) || (super.equals(obj)));
    }

    private boolean equalTo(Object objToEqual) {
        GeometrySpatialAnalystResult rhs = null;
        // instanceof is false for null and true for subclasses, so a subclass instance with
        // matching values compares equal.
        if (objToEqual instanceof GeometrySpatialAnalystResult) {
            rhs = (GeometrySpatialAnalystResult) objToEqual;
        } else {
            return false;
        }
        /*
         * The superClass has already been tested for equality.
         */
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.resultGeometry, rhs.resultGeometry);
        equalsBuilder.append(this.succeed, rhs.succeed);
        equalsBuilder.append(this.message, rhs.message);
        equalsBuilder.append(this.image, rhs.image);
        return equalsBuilder.isEquals();
    }
}
