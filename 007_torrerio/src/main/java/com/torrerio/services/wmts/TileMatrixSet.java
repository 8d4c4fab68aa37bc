package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Fields are public and read directly. Each constructor sets a different subset of them.
 */
public class TileMatrixSet implements Serializable
{

    private static final long serialVersionUID = 4795470705018464680L;
    /**
     * TileMatrixSet及其tilematrix标识符
     */
    public String identifier = null;

    /**
     * 地图TileMatirx定义使用的坐标系。
     */
    public String supportedCRS = null;

    /**
     * 所有TileMatrix信息
     */
    public List<TileMatrix> tileMatrixs = null;

    /**
     * URI reference to a definition of a well-known tile scale set.
     * The optional WellKnownScaleSet element should reference an external document that
     * defines parameters and assumptions for a commonly used standard set of tile scale
     * definitions. For example, various commercial tiling systems often use ½ power of
     * 2 scales or the well-known "Google Maps Scale set". If defined, this resource should
     * identify and define this scale set to help ensure that server tile sets are provided
     * using the same scales, and thus that tile boundaries will be consistent.
     * WellKnownScaleSets could also be defined with values relative to EPSG:4326 (global
     * geographic) and EPSG:4978 (global geocentric) CRS envelopes to avoid different tiling
     * systems since the scale field does not define this.
     * If a WellKnownScaleSet is defined, there should only be a one-to-one correspondence
     * between the ScaleDenominators defined in this tile matrix set, and the
     * ScaleDenominators defined in the well-known scale set.
     * Caution: This element is for additional tile set consistency assurance when
     * desired. Its use is not recommended for general OGC Web Service client usage.
     */
    public String wellKnownScaleSet = null;

    /**
     * 自定义比例尺包括两部分:比例尺值+分辨率
     */
    public String scales = null;
    /**
     * 使用系统标准比例尺时，额外的系统参数说明
     */
    public Double dpi;
    /**
     * 额外的系统参数说明
     */
    public Integer tileWidth;
    /**
     * 额外的系统参数说明
     */
    public Integer tileHeight;
    /**
     * 比例尺分辨率矩阵列表
     */
    public List<TileMatrix> matrixList = null;
    /**
     * Set by getTileMatrixSetFromWellKnownScale. It is not copied by the copy constructor and
     * takes no part in equality.
     */
    public Rectangle2D boundingBox;
    
    public TileMatrixSet()
    {
        super();
    }

    /**
     * supportedCRS and boundingBox stay null here.
     */
    public TileMatrixSet(String identifier, String wellKnownScaleSet,
            List<TileMatrix> tileMatrixs, String scales, Double dpi, Integer tileWidth,
            Integer tileHeight, List<TileMatrix> matrixList)
    {
        this.identifier = identifier;
        this.tileMatrixs = tileMatrixs;
        this.wellKnownScaleSet = wellKnownScaleSet;
        this.scales = scales;
        this.dpi = dpi;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.matrixList = matrixList;
    }

    /**
     * Only wellKnownScaleSet is set; identifier and both lists stay null.
     */
    public TileMatrixSet(String wellKnownScaleSet)
    {
        super();
        this.wellKnownScaleSet = wellKnownScaleSet;
    }

    /**
     * 拷贝构造函数
     * 
     * @param tileMatrixSet
     */
    public TileMatrixSet(TileMatrixSet tileMatrixSet)
    {
        // References are copied, so both sets share the same lists. boundingBox stays null.
        this.dpi = tileMatrixSet.dpi;
        this.identifier = tileMatrixSet.identifier;
        this.wellKnownScaleSet = tileMatrixSet.wellKnownScaleSet;
        this.scales = tileMatrixSet.scales;
        this.tileHeight = tileMatrixSet.tileHeight;
        this.tileWidth = tileMatrixSet.tileWidth;
        this.matrixList = tileMatrixSet.matrixList;
        this.tileMatrixs = tileMatrixSet.tileMatrixs;
        this.supportedCRS = tileMatrixSet.supportedCRS;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj)
    {
        // equals and hashCode ignore supportedCRS and boundingBox, so sets differing only there
        // compare equal. Both methods must keep the same field list.
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof TileMatrixSet))
        {
            return false;
        }
        TileMatrixSet t = (TileMatrixSet)obj;

        // Lists compare element by element with TileMatrix.equals, so order matters and a null
        // list equals only null.
        return new EqualsBuilder().append(identifier, t.identifier)
                .append(tileMatrixs, t.tileMatrixs).append(wellKnownScaleSet, t.wellKnownScaleSet)
                .append(scales, t.scales).append(dpi, t.dpi).append(tileWidth, t.tileWidth)
                .append(tileHeight, t.tileHeight).append(matrixList, t.matrixList).isEquals();
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode()
    {
        // Both seeds must be odd for HashCodeBuilder.
        return new HashCodeBuilder(101, 103).append(identifier).append(tileMatrixs)
                .append(wellKnownScaleSet).append(scales).append(dpi).append(tileWidth)
                .append(tileHeight).append(matrixList).toHashCode();
    }

}
