/*
 * Holds the metadata of a vector tile set: map name, tile size, scales, bounds, projection, layer
 * list and encoding options such as attributes, compression tolerance, coordinate type and cut
 * edges. Instances are built from another instance (deep copy), from a VectorTileParameter, or
 * from explicit map values, and each source fills a different subset of fields. equals and
 * hashCode cover almost every field. getTilesetId and getStatusHashCode hash narrower subsets of
 * the fields, so a change outside those subsets keeps the same identifier. isCompatible decides
 * whether two metadata sets can share tiles, using a reduced key whenever either side carries the
 * DEFAULT_TILE_RULE_VERSION rule version.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.util.TileTool;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VectorMetaData extends MapMetaData {

	/**
	 * 瓦片规则
	 */
	private static final String DEFAULT_TILE_RULE_VERSION = "201310";
	/**
	 * 地图渲染信息：包含的点范围，线类符号等。<br/>
	 * 用户在制图时指定的属性查询过滤条件。
	 */
	public String expands;
	/**
	 * 返回瓦片中的属性数据
	 */
	public boolean containAttributes;
	/**
	 * 压缩容限
	 */
	public int compressTolerance;
	/**
	 * 坐标类型。
	 */
	public CoordinateType coordinateType = CoordinateType.Pixel;
	/**
	 * 裁剪标识。
	 */
	public boolean containCutEdges;
	/**
	 * 矢量图层信息列表
	 */
	public VectorTileLayer[] layers;
	/**
	 * 索引范围。
	 */
	public Rectangle2D indexBounds;

	public VectorMetaData() {
	}

	/**
	 * The other instance must be non-null because it is dereferenced at once. Bounds, point,
	 * projection, map parameter, arrays and layers are copied into new objects, so changes to the
	 * copy do not affect the source.
	 */
	public VectorMetaData(VectorMetaData other) {
		this.mapName = other.mapName;
		this.expands = other.expands;
		this.tileWidth = other.tileWidth;
		this.tileHeight = other.tileHeight;
		this.tileRuleVersion = other.tileRuleVersion;
		this.mapStatusHashCode = other.mapStatusHashCode;
		if (other.bounds != null) {
			this.bounds = new Rectangle2D(other.bounds);
		}
		if (other.mapParameter != null) {
			this.mapParameter = new MapParameter(other.mapParameter);
		}
		if (other.resolutions != null) {
			this.resolutions = other.resolutions.clone();
		}
		if (other.scaleDenominators != null) {
			this.scaleDenominators = other.scaleDenominators.clone();
		}
		if (other.originalPoint != null) {
			this.originalPoint = new Point2D(other.originalPoint);
		}
		if (other.prjCoordSys != null) {
			this.prjCoordSys = new PrjCoordSys(other.prjCoordSys);
		}
		this.layers = copyLayers(other.layers);
		this.coordinateType = other.coordinateType;
		this.containCutEdges = other.containCutEdges;
		this.containAttributes = other.containAttributes;
		this.compressTolerance = other.compressTolerance;
		// other.getTileType() always returns Vector, so this call passes the type check in
		// setTileType.
		this.setTileType(other.getTileType());
		if (other.indexBounds != null) {
			this.indexBounds = new Rectangle2D(other.indexBounds);
		}
	}

	public VectorMetaData(VectorTileParameter vectorTileParameter) {
		if (vectorTileParameter == null) {
			// A null parameter leaves an instance with only the field defaults, for example Pixel
			// as the coordinate type.
			return;
		}
		mapName = vectorTileParameter.name;
		tileWidth = vectorTileParameter.viewer.getWidth();
		tileHeight = vectorTileParameter.viewer.getHeight();
		resolutions = new double[1];
		// This is map units per pixel. For example, a view bounds width of 2560 over a viewer
		// width of 256 gives a resolution of 10. The viewer and viewBounds must be non-null.
		resolutions[0] = vectorTileParameter.viewBounds.width() / vectorTileParameter.viewer.getWidth();
		scaleDenominators = new double[1];
		// The stored value is the reciprocal of the parameter's scale. For example, a scale of
		// 0.0001 gives a scale denominator of 10000.
		scaleDenominators[0] = 1.0 / vectorTileParameter.scale;
		// Unlike the copy constructor, bounds, origin and projection are assigned by reference and
		// so stay shared with the parameter. Only the layers are copied.
		bounds = vectorTileParameter.bounds;
		originalPoint = vectorTileParameter.originPoint;
		prjCoordSys = vectorTileParameter.prjCoordSys;
		expands = vectorTileParameter.expands;
		layers = copyLayers(vectorTileParameter.layers); // 图层信息
		containAttributes = vectorTileParameter.returnAttributes;
		compressTolerance = vectorTileParameter.compressTolerance;
		coordinateType = vectorTileParameter.coordinateType;// 坐标类型，默认为像素坐标
		containCutEdges = vectorTileParameter.returnCutEdges;
	}

	public VectorMetaData(String mapName, int tileWidth, int tileHeight,
			Rectangle2D bounds, double[] resolutions,
			double[] scaleDenominators, Point2D originalPoint,
			PrjCoordSys prjCoordSys, String mapDescriptorHashCode,
			VectorTileParameter vectorTileParameter) {
		this.mapName = mapName;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.mapStatusHashCode = mapDescriptorHashCode;
		if (resolutions != null) {
			this.resolutions = resolutions.clone();
		}
		if (scaleDenominators != null) {
			this.scaleDenominators = scaleDenominators.clone();
		}
		if (bounds != null) {
			this.bounds = new Rectangle2D(bounds);
		}
		if (originalPoint != null) {
			this.originalPoint = new Point2D(originalPoint);
		}
		if (prjCoordSys != null) {
			this.prjCoordSys = new PrjCoordSys(prjCoordSys);
		}
		// Only expands is read from the parameter. Layers and the encoding options keep their
		// defaults.
		if (vectorTileParameter != null) {
			this.expands = vectorTileParameter.expands;
		}
	}

	public VectorMetaData(String mapName, int tileWidth, int tileHeight,
			Rectangle2D bounds, double[] resolutions,
			double[] scaleDenominators, Point2D originalPoint,
			PrjCoordSys prjCoordSys, String mapDescriptorHashCode,
			String expands) {
		this.mapName = mapName;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.mapStatusHashCode = mapDescriptorHashCode;
		if (resolutions != null) {
			this.resolutions = resolutions.clone();
		}
		if (scaleDenominators != null) {
			this.scaleDenominators = scaleDenominators.clone();
		}
		if (bounds != null) {
			this.bounds = new Rectangle2D(bounds);
		}
		if (originalPoint != null) {
			this.originalPoint = new Point2D(originalPoint);
		}
		if (prjCoordSys != null) {
			this.prjCoordSys = new PrjCoordSys(prjCoordSys);
		}
		// Because the field starts out null, a null argument has the same effect as skipping this
		// assignment.
		if (expands != null) {
			this.expands = expands;
		}
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires. Optional fields are appended only when
		// they are non-null, while layers and the flags are always appended.
		HashCodeBuilder hcb = new HashCodeBuilder(120000023, 120000025);

		hcb.append(this.mapName);
		hcb.append(this.tileWidth);
		hcb.append(this.tileHeight);
		if (this.scaleDenominators != null) {
			hcb.append(this.scaleDenominators);
		}
		if (this.resolutions != null) {
			hcb.append(this.resolutions);
		}
		if (this.bounds != null) {
			hcb.append(this.bounds);
		}
		if (this.indexBounds != null) {
			hcb.append(this.indexBounds);
		}
		if (this.originalPoint != null) {
			hcb.append(this.originalPoint);
		}
		if (this.prjCoordSys != null) {
			hcb.append(this.prjCoordSys);
		}
		hcb.append(this.mapStatusHashCode);
		if (this.mapParameter != null) {
			hcb.append(this.mapParameter);
		}
		if (this.tileRuleVersion != null) {
			hcb.append(this.tileRuleVersion);
		}

		if (this.expands != null) {
			hcb.append(this.expands);
		}
		hcb.append(this.coordinateType);
		hcb.append(this.layers);
		hcb.append(this.containCutEdges);
		hcb.append(this.containAttributes);
		hcb.append(this.compressTolerance);

		return hcb.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if ((obj instanceof VectorMetaData) == false) {
			return false;
		} else {
			VectorMetaData compareMD = (VectorMetaData) obj;

			// Tile type is compared here, but both sides always report Vector.
			return new EqualsBuilder()
					.append(this.mapName, compareMD.mapName)
					.append(this.tileWidth, compareMD.tileWidth)
					.append(this.tileHeight, compareMD.tileHeight)
					.append(this.scaleDenominators,
							compareMD.scaleDenominators)
					.append(this.resolutions, compareMD.resolutions)
					.append(this.bounds, compareMD.bounds)
					.append(this.originalPoint, compareMD.originalPoint)
					.append(this.prjCoordSys, compareMD.prjCoordSys)
					.append(this.mapStatusHashCode, compareMD.mapStatusHashCode)
					.append(this.mapParameter, compareMD.mapParameter)
					.append(this.tileRuleVersion, compareMD.tileRuleVersion)
					.append(this.expands, compareMD.expands)
					.append(this.coordinateType, compareMD.coordinateType)
					.append(this.containCutEdges, compareMD.containCutEdges)
					.append(this.layers, compareMD.layers)
					.append(this.containAttributes, compareMD.containAttributes)
					.append(this.compressTolerance, compareMD.compressTolerance)
					.append(this.getTileType(), compareMD.getTileType())
					.append(this.indexBounds, compareMD.indexBounds).isEquals();
		}
	}

	@Override
	public String getTilesetId() {
		HashCodeBuilder hcb = new HashCodeBuilder(110000001, 110000003);
		// The id ignores expands, bounds, scales, projection and mapStatusHashCode. Maps that
		// differ only in those fields share an id.
		hcb.append(mapName).append(tileWidth).append(tileHeight);
		// A null layer array adds nothing here.
		appendLayers(hcb);
		hcb.append(containAttributes);
		hcb.append(compressTolerance);
		// The enum name is hashed instead of the constant itself, so the value depends on the
		// constant's name, not its identity.
		hcb.append(coordinateType.toString());
		hcb.append(containCutEdges);
		double dpi = getDpi();
		// A DPI that TileTool.isDpiEqualsOrNot treats as equal to 96 adds nothing, so default-DPI
		// sets keep the same id.
		if (!TileTool.isDpiEqualsOrNot(dpi, 96.0)) {
			hcb.append(dpi);
		}
		return String.valueOf(hcb.toHashCode());
	}

	private static String buildCompatibilityKey(VectorMetaData vectorMetaData) {
		// Uses the same seeds as getTilesetId but a different field set. It includes expands and
		// leaves out layers, tolerance, coordinate type and DPI.
		HashCodeBuilder hcb = new HashCodeBuilder(110000001, 110000003);
		hcb.append(vectorMetaData.mapName);
		hcb.append(vectorMetaData.tileWidth);
		hcb.append(vectorMetaData.tileHeight);
		hcb.append(vectorMetaData.expands);
		hcb.append(vectorMetaData.containAttributes);
		return String.valueOf(hcb.toHashCode());
	}

	/**
	 * 特殊，低版本情况下忽略矢量属性是否改变
	 */
	@Override
	public boolean isCompatible(final MetaData metaData) {
		if (metaData == null) {
			return false;
		}
		if ((metaData instanceof VectorMetaData) == false) {
			return false;
		}

		// For example, if the other side's rule version is "201310", only map name, tile width and
		// height, expands and containAttributes must match. Layer changes are then ignored.
		if (DEFAULT_TILE_RULE_VERSION.equals(metaData.tileRuleVersion)
				|| DEFAULT_TILE_RULE_VERSION.equals(this.tileRuleVersion)) {
			String thisKey = buildCompatibilityKey(this);
			String otherKey = buildCompatibilityKey((VectorMetaData) metaData);
			return thisKey.equals(otherKey);
		}

		// The other side's getTilesetId is resolved on that object's own class.
		return this.getTilesetId().equals(metaData.getTilesetId());
	}

	/**
	 * 构建VectorMetaData
	 */
	public static VectorMetaData from(VectorTileParameter vectorTileParameter) {
		return new VectorMetaData(vectorTileParameter);
	}

	/**
	 * 矢量瓦片数据的类型
	 * 
	 * @return 地图类型
	 */
	@Override
	public TileType getTileType() {
		return TileType.Vector;
	}

	@Override
	public void setTileType(TileType tileType) {
		if (!TileType.Vector.equals(tileType)) {
			throw new IllegalArgumentException();
		}
		super.setTileType(tileType);
	}

	@Override
	public MetaData copy() {
		// The result is a deep copy made by the copy constructor.
		return new VectorMetaData(this);
	}

	/**
	 * A null array stays null. Each element is rebuilt through the VectorTileLayer copy
	 * constructor, so the copy shares no layer objects with the source.
	 */
	private static VectorTileLayer[] copyLayers(VectorTileLayer[] layers) {
		if (layers == null) {
			return null;
		}
		VectorTileLayer[] result = new VectorTileLayer[layers.length];
		for (int i = 0; i < layers.length; i++) {
			result[i] = new VectorTileLayer(layers[i]);
		}
		return result;
	}

	/**
	 * 功能：获取状态标识值。
	 * 
	 * @return int 状态码哈希值
	 */
	public int getStatusHashCode() {
		// Uses the default seeds and a different field set from getTilesetId. Origin and expands
		// count here, while map name and tile size do not.
		HashCodeBuilder hcb = new HashCodeBuilder();
		hcb.append(this.layers);
		hcb.append(this.originalPoint);
		if (this.expands != null) {
			hcb.append(this.expands);
		}

		hcb.append(containAttributes);
		hcb.append(compressTolerance);
		hcb.append(coordinateType.toString());
		// The flag is hashed as its string form, so its contribution differs from appending the
		// boolean directly.
		hcb.append(String.valueOf(containCutEdges));
		double dpi = getDpi();
		if (!TileTool.isDpiEqualsOrNot(dpi, 96.0)) {
			hcb.append(dpi);
		}
		return hcb.toHashCode();
	}

	private void appendLayers(HashCodeBuilder hcb) {
		if (this.layers == null) {
			return;
		}
		for (VectorTileLayer layer : this.layers) {
			// With attributes on, the whole layer object is hashed. With attributes off, only
			// name, expandPixels, minScale and maxScale count, so changes to other layer fields
			// keep the same id.
			if (containAttributes) {
				hcb.append(layer);
			} else {
				hcb.append(layer.name);
				hcb.append(layer.expandPixels);
				hcb.append(layer.minScale);
				hcb.append(layer.maxScale);
			}
		}
	}
}
