/*
 * Bundles the inputs of a spatial-relation query: a source filter, a reference filter, the
 * relation type, a border flag, return options, and paging by start record and expected count. The
 * no-arg constructor leaves both filters null and sets returnGeoRelatedOnly to true, with 500
 * records per page. The copy constructor rejects null and rebuilds both filters through
 * QueryParameter's copy constructor. equals compares all eight fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 空间关系运算参数类
 */
public class GeoRelationParameter implements Serializable
{

    private static final long          serialVersionUID = 1L;

    /**
     * Supplies the localized text for the null-argument error thrown by the copy constructor.
     */
    private static final ResourceManager resource          = ResourceManager.getCommontypesResource();

    /**
     * 源查询参数对象
     * 被满足指定空间关系的一方或具有一定空间关系的主对象，此处表示查询范围。
     */
    public QueryParameter              sourceFilter;
    /**
     * 参考查询参数对象
     * 同各参考对象具有一定空间关系的参考对象。
     */
    public QueryParameter              referenceFilter;
    /**
     * 空间关系类型
     */
    public SpatialRelationType         spatialRelationType;

    /**
     * 是否包含边界
     * 主要用于<code>setOverlap</code>类型的空间关系运算；true 表示完全在包含在源对象内，false表示不完全包含在内。
     */
    public boolean                     isBorderInside;

    /**
     * 是否返回对应的Feature
     */
    public boolean                     returnFeature;

    /**
     * 是否只返回空间关系运算得到的过滤后结果
     */
    public boolean                     returnGeoRelatedOnly;

    /**
     * 一次查询返回对象记录的起始位置
     */
    public int                         startRecord;

    /**
     * 一次查询获取对象记录数量
     */
    public int                         expectCount  = 500;

    /**
     * 构造函数
     */
    public GeoRelationParameter()
    {
        super();
        // The copy constructor does not run this default; it takes the flag from its source
        // instead.
        this.returnGeoRelatedOnly = true;
    }

    /**
     * GeoRelationParameter 的深复制构造函数
     * 
     * @param geoRelationParameter
     *            <code>GeoRelationParameter</code> 对象
     */
    public GeoRelationParameter(GeoRelationParameter geoRelationParameter)
    {
        super();
        // This is checked before any field is read, so a null source gives
        // IllegalArgumentException with a localized message instead of a NullPointerException.
        if (geoRelationParameter == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", GeoRelationParameter.class.getName()));
        }
        // The filters are rebuilt through QueryParameter's copy constructor, so the copy holds its
        // own QueryParameter objects rather than the source's.
        this.referenceFilter = new QueryParameter(geoRelationParameter.referenceFilter);
        this.sourceFilter = new QueryParameter(geoRelationParameter.sourceFilter);
        this.spatialRelationType = geoRelationParameter.spatialRelationType;
        this.isBorderInside = geoRelationParameter.isBorderInside;
        this.returnFeature = geoRelationParameter.returnFeature;
        this.returnGeoRelatedOnly = geoRelationParameter.returnGeoRelatedOnly;
        this.startRecord = geoRelationParameter.startRecord;
        // This assignment replaces the field's default of 500 with the source's value.
        this.expectCount = geoRelationParameter.expectCount;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof lets a subclass instance compare equal when all eight fields match.
        if (!(obj instanceof GeoRelationParameter)) {
            return false;
        }
        GeoRelationParameter rhs = (GeoRelationParameter)obj;
        return new EqualsBuilder().append(this.sourceFilter, rhs.sourceFilter) //
                                  .append(this.referenceFilter, rhs.referenceFilter) //
                                  .append(this.spatialRelationType, rhs.spatialRelationType) //
                                  .append(this.isBorderInside, rhs.isBorderInside) //
                                  .append(this.returnFeature, rhs.returnFeature) //
                                  .append(this.returnGeoRelatedOnly, rhs.returnGeoRelatedOnly) //
                                  .append(this.startRecord, rhs.startRecord) //
                                  .append(this.expectCount, rhs.expectCount) //
                                  .isEquals();
    }

    @Override
    public int hashCode()
    {
        // The eight fields hashed here are the ones equals compares, so equal parameters start
        // from the same hash.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(87, 89).append(this.sourceFilter).append(referenceFilter).append(spatialRelationType)
                                                                                 .append(isBorderInside).append(returnFeature).append(returnGeoRelatedOnly).append(startRecord).append(expectCount);

        // When a source filter is present, its name is also mixed into the hash; with a null
        // source filter the hash rests on the eight fields alone.
        if (sourceFilter != null) {
            hashCodeBuilder.append(sourceFilter.name);
        }

        if (sourceFilter != null) {
            hashCodeBuilder.append(sourceFilter.name);
        }
        return hashCodeBuilder.toHashCode();
    }
}
