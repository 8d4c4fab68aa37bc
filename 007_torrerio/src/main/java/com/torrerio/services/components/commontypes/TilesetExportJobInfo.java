/*
 * Describes a tile export job: where tiles are read from and written to, which scales, bounds and
 * tile versions to process, plus target and related-object strings. Both constructors that take
 * arguments go through doSet, which stores copies of the tile source infos, arrays and bounds, so
 * later changes to the caller's objects do not show up here. equals and hashCode use commons-lang
 * builders, which compare and hash arrays element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.TileSourceInfo;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TilesetExportJobInfo<T1 extends TileSourceInfo, T2 extends TileSourceInfo> implements Serializable {

    private static final long serialVersionUID = -9108410062051520273L;

    /**
     * 源切片信息
     */
    public T1 sourceTileSourceInfo;

    /**
     * 源切片名称
     */
    public String sourceTilesetIdentifier;

    /**
     * 目标切片信息
     */
    public T2 targetTileSourceInfo;

    /**
     * 目标切片名称
     */
    public String targetTilesetIdentifier;

    /**
     * 进行裁切处理的比例尺数组
     */
    public double[] scaleDenominators;

    /**
     * 进行裁切处理的裁切范围
     */
    public Rectangle2D bounds;

    /**
     * 切片版本
     */
    public String[] tileVersions;

    /**
     * 目标信息
     */
    public String targetInfo;

    /**
     * 关联的目标对象路径
     */
    public String relatedObject;

    public TilesetExportJobInfo() {
    }

    /**
     * doSet takes no target tileset identifier or related object, so those two are copied
     * separately afterwards. A null template fails with a NullPointerException on the first field
     * read.
     */
    public TilesetExportJobInfo(TilesetExportJobInfo<T1, T2> templateInfo) {
        doSet(templateInfo.sourceTileSourceInfo, templateInfo.sourceTilesetIdentifier, templateInfo.targetTileSourceInfo,
                templateInfo.targetInfo,
                templateInfo.scaleDenominators, templateInfo.bounds, templateInfo.tileVersions);
        this.targetTilesetIdentifier = templateInfo.targetTilesetIdentifier;
        this.relatedObject = templateInfo.relatedObject;
    }

    /**
     * Leaves targetTilesetIdentifier and relatedObject null; set them directly if they are needed.
     */
    public TilesetExportJobInfo(T1 sourceTileSourceInfo, String sourceTilesetIdentifier, T2 targetTileSourceInfo,
            String targetInfo,
            double[] scaleDenominators, Rectangle2D bounds, String[] tileVersions) {
        doSet(sourceTileSourceInfo, sourceTilesetIdentifier, targetTileSourceInfo, targetInfo, scaleDenominators, bounds,
                tileVersions);
    }

    /**
     * Public, so callers can reuse an instance. Each call replaces seven fields but leaves
     * targetTilesetIdentifier and relatedObject untouched, and null arguments stay null instead of
     * being copied. Example: passing scaleDenominators {1000.0, 500.0} stores a new two-element
     * array, so changing an element of the caller's array afterwards does not change this job.
     */
    public void doSet(T1 sourceTileSourceInfo, String sourceTilesetIdentifier,
            T2 targetTileSourceInfo,
            String targetInfo,
            double[] scaleDenominators, Rectangle2D bounds, String[] tileVersions) {
        this.sourceTileSourceInfo = sourceTileSourceInfo == null ? null : (T1) sourceTileSourceInfo.copy();
        this.sourceTilesetIdentifier = sourceTilesetIdentifier;
        this.targetTileSourceInfo = targetTileSourceInfo == null ? null : (T2) targetTileSourceInfo.copy();
        this.targetInfo = targetInfo;
        this.scaleDenominators = scaleDenominators == null ? null : Arrays.copyOf(scaleDenominators, scaleDenominators.length);
        this.bounds = bounds == null ? null : new Rectangle2D(bounds);
        this.tileVersions = tileVersions == null ? null : Arrays.copyOf(tileVersions, tileVersions.length);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so the first test is true and super.equals is never
        // reached.
        return TilesetExportJobInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(final Object objToEqual) {
        if (!(objToEqual instanceof TilesetExportJobInfo)) {
            return false;
        }
        TilesetExportJobInfo obj = (TilesetExportJobInfo) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        if (this.sourceTileSourceInfo != null) {
            builder.append(this.sourceTileSourceInfo, obj.sourceTileSourceInfo);
        }
        if (this.targetTileSourceInfo != null) {
            builder.append(this.targetTileSourceInfo, obj.targetTileSourceInfo);
        }
        builder.append(this.sourceTilesetIdentifier, obj.sourceTilesetIdentifier);
        // EqualsBuilder compares double[] and String[] element by element, so two jobs with
        // separately allocated but identical arrays are equal.
        builder.append(this.scaleDenominators, obj.scaleDenominators);
        builder.append(this.bounds, obj.bounds);
        builder.append(this.tileVersions, obj.tileVersions);
        builder.append(this.targetInfo, obj.targetInfo);
        builder.append(this.targetTilesetIdentifier, obj.targetTilesetIdentifier);
        builder.append(this.relatedObject, obj.relatedObject);


        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000031, 120000033);
        // A null tile source info adds nothing to the hash, instead of adding a null marker.
        if (this.sourceTileSourceInfo != null) {
            hashCodeBuilder.append(this.sourceTileSourceInfo);
        }
        if (this.targetTileSourceInfo != null) {
            hashCodeBuilder.append(this.targetTileSourceInfo);
        }
        hashCodeBuilder.append(this.sourceTilesetIdentifier);
        hashCodeBuilder.append(this.targetTilesetIdentifier);
        // Arrays are hashed by content, which matches the element-wise comparison in equalTo.
        hashCodeBuilder.append(this.scaleDenominators);
        hashCodeBuilder.append(this.bounds);
        hashCodeBuilder.append(this.tileVersions);
        hashCodeBuilder.append(this.targetInfo);
        hashCodeBuilder.append(this.relatedObject);

        return hashCodeBuilder.toHashCode();
    }
}
