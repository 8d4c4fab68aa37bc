/*
 * Describes one tile-matrix level as public mutable fields and gives it value semantics for use in
 * sets and maps. hashCode and equals cover the same eight fields, so two matrices that compare
 * equal also hash equal. The fixed serialVersionUID pins the class's serialization identity.
 */
package com.torrerio.services.wmts;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TileMatrix implements Serializable
{
    private static final long serialVersionUID = -2011370328081131606L;
    /**
     * Tile matrix 标识符
     */
    public String identifier = null;
    /**
     * 当前级对应的比例尺分母。
     */
    public double scaleDenominator = 0.0;
    /**
     * 像素分辨率。
     */
    public double resolution = 0.0;
    /**
     * 当前级瓦片矩阵的左上角坐标，格式为：corner.x +" " +corner.y
     */
    public String topLeftCorner = null;
    /**
     * 瓦片宽度，像素为单位,默认值为512.
     */
    public int tileWidth = 512;
    /**
     * 瓦片高度，像素为单位,默认值为512.
     */
    public int tileHeight = 512;
    /**
     * 当前级矩阵宽度，以瓦片数目为单位。
     */
    public int matrixWidth = 0;
    /**
     * 当前级矩阵高度，以瓦片数目为单位。
     */
    public int matrixHeight = 0;
    
    public TileMatrix(String identifier, double scaleDenominator, double resolution, String topLeftCorner,
            int tileWidth, int tileHeight, int matrixWidth, int matrixHeight)
    {
        this.identifier = identifier;
        this.scaleDenominator = scaleDenominator;
        this.resolution = resolution;
        this.topLeftCorner = topLeftCorner;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.matrixWidth = matrixWidth;
        this.matrixHeight = matrixHeight;
    }
    
    /**
     * Leaves identifier and topLeftCorner null, the numeric fields at zero and the tile size at
     * the 512-pixel field defaults; WMTSMapUtil.convertToTileMatrices fills the fields after
     * construction.
     */
    public TileMatrix()
    {
        super();
    }

	@Override
	public int hashCode() {
		// Both seeds are odd, which HashCodeBuilder requires. Any field added here must also be
		// compared in equalTo, or the equals/hashCode contract breaks.
		HashCodeBuilder build = new HashCodeBuilder(1185, 1187);
		build.append(this.identifier);
		build.append(this.scaleDenominator);
		build.append(this.resolution);
		build.append(this.topLeftCorner);
		build.append(this.tileWidth);
		build.append(this.tileHeight);
		build.append(this.matrixWidth);
		build.append(this.matrixHeight);
		return build.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return (obj == this) || (this.preEqual(obj) && this.equalTo(obj));
	}

	private boolean preEqual(Object obj) {
		// TileMatrix extends Object directly, so the first operand is true and super.equals, which
		// would only test identity, is never consulted.
		return (TileMatrix.class.getSuperclass().equals(Object.class) || super.equals(obj));
	}
	
	private boolean equalTo(Object objToEqual) {
		Object obj = null;
		// The instanceof test also makes a null argument compare unequal before any field is read.
		boolean result = (objToEqual instanceof TileMatrix);
		if(result) {
			obj = (TileMatrix)objToEqual;
			// Fields are compared in the same order that hashCode appends them, and a null
			// identifier or corner on both sides counts as equal.
			EqualsBuilder equ = new EqualsBuilder();
			equ.append(this.identifier, ((TileMatrix)obj).identifier);
			equ.append(this.scaleDenominator, ((TileMatrix)obj).scaleDenominator);
			equ.append(this.resolution, ((TileMatrix)obj).resolution);
			equ.append(this.topLeftCorner, ((TileMatrix)obj).topLeftCorner);
			equ.append(this.tileWidth, ((TileMatrix)obj).tileWidth);
			equ.append(this.tileHeight, ((TileMatrix)obj).tileHeight);
			equ.append(this.matrixWidth, ((TileMatrix)obj).matrixWidth);
			equ.append(this.matrixHeight, ((TileMatrix)obj).matrixHeight);
			result = equ.isEquals();
		}
		
		return result;
	}
}
