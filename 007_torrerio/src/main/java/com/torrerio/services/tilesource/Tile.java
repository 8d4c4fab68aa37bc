/*
 * Identifies a map tile by column x, row y, resolution, version and format name, with scale
 * denominator and view bounds as extra fields. equals matches x, y, version and formatName exactly
 * and resolution within 1E-6. hashCode leaves resolution out so that tiles equals accepts still
 * hash alike. toBbox maps the tile to its ground extent, and computeTileID builds a string key
 * with resolution rounded to six decimals.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 用来请求获取对应位置上的一块地图瓦片信息（ Tile ） 。
 */
public class Tile implements Serializable {
	private static final long serialVersionUID = -3536701428388595925L;
	/**
	 * Tolerance for the resolution comparison in equals; the integer below is the decimal places
	 * kept by computeTileID.
	 */
	private static final double RESOLUTION_PRECESION = 1E-6;
	private static final int RESOLUTION_PRECISION_INT = 6;

	// 版本名（版本说明）版本描述中，最新版的名称为“$Latest” , 利用其唯一性，实现对最新版本的请求。
	private static final String LATESTVERSIONNAME = "$latest";

	/**
	 * 瓦片的列号：自左（地图的最小坐标点）向右。
	 */
	public long x;
	/**
	 * 瓦片的行号：自上（地图的最大坐标点）向下。
	 */
	public long y;

	/**
	 * 瓦片的分辨率。
	 */
	public double resolution = 0;
	/**
	 * 瓦片的地图比例尺。
	 */
	public double scaleDenominator = 1.0;
	/**
	 * 瓦片的格式名
	 */
	public String formatName;

	public Rectangle2D viewBounds;
	/**
	 * get tile原始的版本信息 例如:1.0/1.1/1.2
	 */
	public String version;

	public Tile() {
	}

	public Tile(long x, long y, double resolution, String version) {
		this.x = x;
		this.y = y;
		this.resolution = resolution;
		this.version = version;
	}

	public Tile(long x, long y, double resolution, double scaleDenominator,
			String version) {
		this.x = x;
		this.y = y;
		this.resolution = resolution;
		this.scaleDenominator = scaleDenominator;
		this.version = version;
	}

	public Tile(long x, long y, double resolution, double scaleDenominator,
			String version, String formatName) {
		this.x = x;
		this.y = y;
		this.resolution = resolution;
		this.scaleDenominator = scaleDenominator;
		this.version = version;
		this.formatName = formatName;
	}

	/**
	 * viewBounds is not copied.
	 */
	public Tile(Tile tile) {
		if (tile == null) {
			throw new IllegalArgumentException();
		}
		this.x = tile.x;
		this.y = tile.y;
		this.resolution = tile.resolution;
		this.version = tile.version;
		this.scaleDenominator = tile.scaleDenominator;
		this.formatName = tile.formatName;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hescodeBuilder = new HashCodeBuilder(17, 19);
		// 分辨率在equals中按精度比较,因此不参与哈希计算
		hescodeBuilder.append(x).append(y).append(version)
				.append(formatName);
		return hescodeBuilder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Tile)) {
			return false;
		}
		Tile tile = (Tile) obj;
		EqualsBuilder builder = new EqualsBuilder().append(x, tile.x)
				.append(y, tile.y).append(version, tile.version)
				.append(formatName, tile.formatName);
		// 分辨率为double型,其值的比较只考虑一定精度的情况
		boolean resolution = Math.abs(this.resolution - tile.resolution) <= RESOLUTION_PRECESION;
		return builder.isEquals() && resolution;
	}

	@Override
	public String toString() {
		// Yields resolution/x/y/version, so formatName does not appear.
		return new StringBuilder().append(resolution).append("/").append(x)
				.append("/").append(y).append("/").append(version).toString();
	}

	/**
	 * Columns grow east from the origin and rows grow south from it. For origin (-180, 90), 256
	 * pixels and resolution 0.01 a tile spans 2.56, and x=2, y=1 gives minx -174.88, maxx -172.32,
	 * maxy 87.44, miny 84.88.
	 */
	public Rectangle2D toBbox(Point2D originPoint, int tileWidthInPix) {

		double metersPerTile = tileWidthInPix * resolution;

		double minx = originPoint.x + x * metersPerTile;
		double maxx = minx + metersPerTile;
		double maxy = originPoint.y - y * metersPerTile;
		double miny = maxy - metersPerTile;
		return new Rectangle2D(minx, miny, maxx, maxy);

	}

	/**
	 * Return the tile's ID.<br>
	 * ID format: x_y_resolution_version
	 *
	 * @param tile
	 *            tile
	 * @return tile id
	 */
	public static String computeTileID(Tile tile) {
		// A null tile gives a null id.
		if (tile == null) {
			return null;
		}
		StringBuffer id = new StringBuffer();
		// For x=3, y=5, resolution 0.0123456789 and a null version this builds
		// "3_5_0.012346_$latest".
		id.append(tile.x).append("_").append(tile.y).append("_")
				.append(BigDecimal.valueOf(tile.resolution)
						.setScale(RESOLUTION_PRECISION_INT, RoundingMode.HALF_UP)
						.doubleValue()).append("_");
		if (tile.version == null) {
			id.append(LATESTVERSIONNAME);
		} else {
			id.append(tile.version);
		}
		return id.toString();
	}
}
