/*
 * Holds the outcome of a 3D spatial query: a point mode plus ID results, either as one flat array
 * or as a list of arrays, on top of the inherited succeed and message fields. The copy constructor
 * copies the arrays element by element. equals and hashCode cover the same five fields, and equals
 * first defers to the parent's comparison.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维数据空间查询结果。
 */
public class SpatialQuery3DResult extends SpatialAnalystResult {

    private static final long serialVersionUID = -7383450598910305438L;

    /**
     * 设置空间查询返回结果的 Geometry 的点模式。
     */
    public PositionMode posMode;

    /**
     * 查询结果的 ID 数组。
     */
    public int[] ids;

    /**
     * 查询结果的 ID 数组列表。
     */
    public int[][] idsList;

    /**
     * 无参构造方法。
     */
    public SpatialQuery3DResult() {
        // posMode starts as UNKNOWN rather than null, so a fresh result compares and hashes on a
        // defined mode; ids and idsList stay null.
        this.posMode = PositionMode.UNKNOWN;
    }

    /**
     * 通过另一个三维数据空间查询结果创建新的查询结果实例。
     *
     * @param datasetSpatialAnalystResult 数据集空间查询结果副本。
     */
    public SpatialQuery3DResult(SpatialQuery3DResult datasetSpatialAnalystResult) {
        super(datasetSpatialAnalystResult);
        this.posMode = datasetSpatialAnalystResult.posMode;
        if (datasetSpatialAnalystResult.ids != null) {
            this.ids = ArrayUtils.clone(datasetSpatialAnalystResult.ids);
        }
        if (datasetSpatialAnalystResult.idsList != null) {
            // Each row is cloned separately, so neither the outer array nor any row is shared with
            // the source; a null row stays null after cloning.
            this.idsList = new int[datasetSpatialAnalystResult.idsList.length][];
            for (int i = 0; i < this.idsList.length; i++) {
                this.idsList[i] = ArrayUtils.clone(datasetSpatialAnalystResult.idsList[i]);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // A reference to the same object returns true at once; otherwise both the parent's
        // equality check and this class's own field checks must hold.
        return obj == this || preEqual(obj) && equalTo(obj);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1409, 1411);
        hashCodeBuilder.append(posMode);
        hashCodeBuilder.append(ids);
        hashCodeBuilder.append(succeed);
        hashCodeBuilder.append(message);
        hashCodeBuilder.append(idsList);
        return hashCodeBuilder.toHashCode();
    }

    private boolean preEqual(Object obj) {
        return SpatialQuery3DResult.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof SpatialQuery3DResult)) {
            return false;
        }
        SpatialQuery3DResult spatialQuery3DResult = (SpatialQuery3DResult) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(posMode, spatialQuery3DResult.posMode);
        equalsBuilder.append(ids, spatialQuery3DResult.ids);
        equalsBuilder.append(succeed, spatialQuery3DResult.succeed);
        equalsBuilder.append(message, spatialQuery3DResult.message);
        equalsBuilder.append(idsList, spatialQuery3DResult.idsList);
        return equalsBuilder.isEquals();
    }
}
