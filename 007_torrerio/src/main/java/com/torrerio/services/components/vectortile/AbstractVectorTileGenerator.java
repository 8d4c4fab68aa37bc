/*
 * Builds the data for one vector tile, either by delegating to a provider that serves tiles itself
 * or by querying map layers over the tile's extent. For other providers, generate groups the
 * requested layers by pixel expand value. queryLayerFeatures then issues one batched query per
 * group over a widened, possibly clamped and converted extent, and the results are reordered by
 * layer order. The constructor fixes the map-units-per-pixel scale and the top-left origin from
 * the parameter, and the pixel geometry converter uses both. Subclasses supply the actual feature
 * query and the rule by which a layer name picks its record set.
 */
package com.torrerio.services.components.vectortile;

import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.VectorTileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 矢量瓦片生成基类,定义些通用方法
 */

public abstract class AbstractVectorTileGenerator implements VectorTileGenerator {

	/**
	 * Upper bound passed as the expected feature count of each batched query.
	 */
	public static final int MAX_FEATURE_COUNT = 10000;
	private static final String NAME_KEY = "name";

	protected VectorTileParameter vectorTileParameter;

	protected MapProvider mapProvider;

	private final Point2D origin;
	/*
	 * 每个像素点代表地理坐标的单位长度，横纵向单位等长 
	 */
	private final double pixelScale;

	/**
	 * 将投影的坐标转成切片内像素值
	 */
	protected VectorGeometryConverter pixelGeometryConverter;

	protected CoordinateType coordinateType = CoordinateType.Pixel;

	public AbstractVectorTileGenerator(VectorTileParameter vectorTileParameter, MapProvider mapProvider) {
		this.vectorTileParameter = vectorTileParameter;
		this.mapProvider = mapProvider;
		// Map units per pixel, taken from the width only: view bounds 2048 units wide on a
		// 256-pixel viewer give 8.
		this.pixelScale = vectorTileParameter.viewBounds.width() / vectorTileParameter.viewer.getWidth();
		// The left-top corner of the view bounds is the origin from which the converter measures
		// pixel positions.
		this.origin = new Point2D(vectorTileParameter.viewBounds.getLeft(), vectorTileParameter.viewBounds.getTop());
		this.pixelGeometryConverter = new VectorGeometryConverter(this.pixelScale, this.origin,
				this.vectorTileParameter.compressTolerance);
		// Replaces the Pixel default with the parameter's coordinate type.
		this.coordinateType = this.vectorTileParameter.coordinateType;
	}

	@Override
	public VectorTileData generate() {
		// A provider that can produce tiles directly bypasses the query path entirely, and its
		// result is returned as is.
		if (this.mapProvider instanceof TiledVectorProvider) {
			return ((TiledVectorProvider) this.mapProvider).getVectorTile(this.vectorTileParameter);
		} else {
			// 每个图层的膨胀值
			Map<Integer, List<VectorTileLayer>> layerExpands = new HashMap<Integer, List<VectorTileLayer>>();
			// 图层顺序
			List<String> orderedLayers = new ArrayList<String>();
			// 计算矢量瓦片需要的图层、字段
			Map<Integer, List<VectorTileLayer>> queryParamsMap = VectorTileUtil
					.calculateExpandsAndOrders(this.vectorTileParameter, layerExpands, orderedLayers);

			VectorTileData tileData = new VectorTileData();

			// queryParamsMap groups layers by expand value; calculateExpandsAndOrders also fills
			// orderedLayers, which later sets the output order.
			List<VectorRecordSet> recordSets = queryLayerFeatures(this.vectorTileParameter, queryParamsMap);

			// With no features, the tile gets empty record sets and an empty byte array instead of
			// nulls.
			if (recordSets.isEmpty()) {
				tileData.recordsets = new VectorRecordSet[0];
				tileData.tileData = ArrayUtils.EMPTY_BYTE_ARRAY;
				return tileData;
			} else {
				// A linked set keeps the order of orderedLayers and drops a record set that two
				// layer names would both resolve to.
				Set<VectorRecordSet> resultSets = Sets.newLinkedHashSet();
				for (String layerName : orderedLayers) {
					// Layers whose name yields no record set are left out.
					VectorRecordSet recordSet = getRecordSet(layerName, recordSets);
					if (null != recordSet) {
						resultSets.add(recordSet);
					}
				}
				tileData.recordsets = resultSets.toArray(new VectorRecordSet[resultSets.size()]);
				return tileData;
			}
		}
	}

	/**
	 * Picks which queried record set belongs to a layer name; returning null drops that layer from
	 * the tile.
	 */
	protected abstract VectorRecordSet getRecordSet(String layerName, List<VectorRecordSet> recordSets);

	/**
	 * 分批查询地图所有数据
	 */
	private List<VectorRecordSet> queryLayerFeatures(VectorTileParameter vectorTileParameter,
			Map<Integer, List<VectorTileLayer>> queryParamsMap) {
		List<VectorRecordSet> recordSetList = new ArrayList<VectorRecordSet>();
		// One batched query runs per expand group, so all layers sharing an expand share one
		// extent.
		for (Map.Entry<Integer, List<VectorTileLayer>> entry : queryParamsMap.entrySet()) {
			int expand = entry.getKey();
			List<VectorTileLayer> layers = entry.getValue();

			QueryParameter[] queryParams = new QueryParameter[layers.size()];
			for (int i = 0; i < layers.size(); i++) {
				QueryParameter queryParameter = new QueryParameter();
				VectorTileLayer layer = layers.get(i);
				queryParameter.name = layer.name;
				queryParameter.fields = layer.fields;
				queryParams[i] = queryParameter;
			}

			// 将像素膨胀值换算为地理坐标长度
			double widthExpand  = expand * vectorTileParameter.viewBounds.width() / vectorTileParameter.viewer.getWidth();
			// The pixel expand becomes map units through the same width ratio as pixelScale and is
			// applied on all four sides, vertically too: expand 16 with 2048 units over 256 pixels
			// widens each side by 128 units.
			Rectangle2D viewBounds = new Rectangle2D(vectorTileParameter.viewBounds.getLeft() - widthExpand,
					vectorTileParameter.viewBounds.getBottom() - widthExpand,
					vectorTileParameter.viewBounds.getRight() + widthExpand,
					vectorTileParameter.viewBounds.getTop() + widthExpand);
			// Clamping applies to geographic systems and to projected ones; without a prjCoordSys,
			// or with a non-projection, the widened extent is kept.
			if (vectorTileParameter.prjCoordSys != null
					&& (vectorTileParameter.prjCoordSys.type == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE
							|| (vectorTileParameter.prjCoordSys.projection != null
									&& vectorTileParameter.prjCoordSys.projection.type != ProjectionType.PRJ_NONPROJECTION))) {
				// 经纬度坐标系和投影坐标系的范围不能超过坐标系的索引范围
				Rectangle2D indexBounds = CoordinateConversionTool.getIndexBounds(vectorTileParameter.prjCoordSys);
				// Each edge is clamped on its own to the index bounds, so an extent widened past
				// them is cut back: a left of -1050 against an index left of -1000 becomes -1000.
				viewBounds.leftBottom.x = viewBounds.getLeft() < indexBounds.getLeft() ? indexBounds.getLeft()
						: viewBounds.getLeft();
				viewBounds.leftBottom.y = viewBounds.getBottom() < indexBounds.getBottom() ? indexBounds.getBottom()
						: viewBounds.getBottom();
				viewBounds.rightTop.x = viewBounds.getRight() > indexBounds.getRight() ? indexBounds.getRight()
						: viewBounds.getRight();
				viewBounds.rightTop.y = viewBounds.getTop() > indexBounds.getTop() ? indexBounds.getTop()
						: viewBounds.getTop();
			}

			// The pixel clip rectangle grows by the same expand in pixels: a 256 by 256 viewer
			// with expand 16 gives -16, -16, 272, 272.
			Rectangle clipBounds = new Rectangle(-expand, -expand, vectorTileParameter.viewer.getWidth() + expand,
					vectorTileParameter.viewer.getHeight() + expand);
			// 构造分批查询参数
			QueryParameterSet queryParameterSet = new QueryParameterSet();
			// Attributes are fetched only when the parameter asks for them; otherwise only
			// geometry is queried.
			if (vectorTileParameter.returnAttributes) {
				queryParameterSet.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
			} else {
				queryParameterSet.queryOption = QueryOption.GEOMETRY;
			}
			queryParameterSet.expectCount = MAX_FEATURE_COUNT;
			queryParameterSet.queryParams = queryParams;
			queryParameterSet.ignoreTotalCount = true;
			queryParameterSet.resampleExpectCount = -1;
			queryParameterSet.prjCoordSys = vectorTileParameter.prjCoordSys;
			// 将查询范围转换到地图坐标系
			viewBounds = convertClipBounds(viewBounds);
			List<VectorRecordSet> recordSets = queryFeatures(viewBounds, clipBounds, queryParameterSet, layers);
			// Results of all groups are concatenated; generate fixes their order later.
			recordSetList.addAll(recordSets);

		}
		return recordSetList;
	}

	/**
	 * 如果投影坐标系和地图坐标系不一致，需要进行投影转换或者投影反算
	 * @param viewBounds 地图地理坐标系表现范围
	 * @return 返回待查询区域的投影范围,投影坐标
	 */
	protected Rectangle2D convertClipBounds(Rectangle2D viewBounds) {
		// Fetches the map's default coordinate system by the parameter's name on every call and
		// passes it, with the request's system, to VectorTileUtil.
		return VectorTileUtil
				.convertClipBounds(viewBounds,
						this.mapProvider.getDefaultMapParameter(this.vectorTileParameter.name).prjCoordSys,
						this.vectorTileParameter.prjCoordSys);
	}

	/**
	 * Subclasses run the batched query; viewBounds is in map coordinates and clipBounds in tile
	 * pixels, both widened by the group's expand.
	 */
	protected abstract List<VectorRecordSet> queryFeatures(Rectangle2D viewBounds, Rectangle clipBounds,
			QueryParameterSet queryParameterSet, List<VectorTileLayer> layers);

}
