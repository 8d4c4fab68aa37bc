package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartFeatureQueryResult;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.LayerFieldsQueryParameter;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.SymbolInfo;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.NotSupportedException;

import java.util.List;

/**
 * Map service operations. Because this interface is named Map, files in this package that need the
 * collection type write java.util.Map in full.
 */
public interface Map extends VectorTileCapabilities {

	/**
	 * Bounds-only form. The overload below also takes the map parameters and image output options.
	 */
	void clearCache(Rectangle2D bounds) throws MapException;

	VectorTileData getVectorTile(VectorTileParameter vectorTileParameter) throws MapException;

	/**
	 * Changes the vector style of one layer, addressed by map name and layer name.
	 */
	void updateVectorStyle(String mapName, String layerName, VectorStyleType styleType,
	                       String styleStringResource) throws MapException;

	/**
	 * Full form of clearCache, scoped by map parameters and image output options as well as
	 * bounds.
	 */
	void clearCache(Rectangle2D bounds, MapParameter mapParameter, ImageOutputOption imageOutputOption) throws MapException;

	/**
	 * 清空管理中所有的切图。
	 *
	 * @throws MapException
	 */
	default void clearAllCache() throws MapException {};

	/**
	 * 获取对外提供服务的地图名称。
	 *
	 * @return 获取对外提供服务的地图名称列表。
	 */
	public List<String> getMapNames();

	/**
	 * 获取地图的输出参数。
	 *
	 * @param mapName 地图的名称。
	 * @return 地图输出参数，详见{@link MapParameter}
	 * @throws MapException 当地图名称不存在时，将抛出MapException。
	 */
	MapParameter getMapParameter(String mapName) throws MapException;

	/**
	 * 输出地图图片。
	 *
	 * @param mapParameter     地图输出的相关参数。
	 * @param imageOutputOption 图片输出参数。
	 * @return 地图图片内容，{@link MapImage}。
	 * @throws MapException
	 */
	MapImage getMapImage(MapParameter mapParameter, ImageOutputOption imageOutputOption) throws MapException;

	/**
	 * By default a tile is produced by getMapImage with the same arguments. Override only when
	 * tiles must be built differently from plain map images.
	 */
	default MapImage getTileImage(MapParameter mapParameter, ImageOutputOption imageOutputOption)
			throws MapException {
		return getMapImage(mapParameter, imageOutputOption);
	}

	/**
	 * 获取地图资源。
	 *
	 * @param resourceParameter   资源参数。
	 * @return 资源的字符串形式。
	 * @throws MapException
	 */
	String getResource(ResourceParameter resourceParameter) throws MapException;

	/**
	 * Byte form of getResource that also takes location points. The overload above returns the
	 * resource as a string instead.
	 */
	byte[] getResource(ResourceParameter resourceParameter,
	                   Point2D[] locationPoint2Ds) throws MapException;

	/**
	 * Looks the resource up by map name and resource name, and returns it encoded in the given
	 * format.
	 */
	byte[] getResource(String mapName, String resourceName, OutputFormat format) throws MapException;

	/**
	 * 测量距离。
	 *
	 * @param mapName  地图名称。
	 * @param point2Ds 参与距离量算点数组，客户端坐标系。
	 * @param measureParameter   测量距离参数。
	 * @return 测量结果，参见{@link MeasureResult}
	 * @throws MapException
	 */
    MeasureResult measureDistance(String mapName, Point2D[] point2Ds, MeasureParameter measureParameter)
            throws MapException;

	/**
	 * 测量面积。
	 *
	 * @param mapName  地图名称。
	 * @param point2Ds 参与面积量算点数组，客户端坐标系。
	 * @param measureParameter   测量面积参数。
	 * @return 测量面积结果，参见{@link MeasureResult}
	 * @throws MapException
	 */
	public MeasureResult measureArea(String mapName, Point2D[] point2Ds, MeasureParameter measureParameter) throws MapException;

	/**
	 * 根据指定的地理位置点及查询距离进行查询，再根据参数设置不同选择不同的查询结果。
	 *
	 * @param mapName            地图名称。
	 * @param location           查询中心点。
	 * @param distance           距离。
	 * @param queryParameterSet1 查询参数，详见{@link QueryParameterSet}。
	 * @return 查询结果，详见{@link QueryResult}。
	 * @throws MapException MapException
	 */
	public QueryResult queryByDistance(String mapName, Geometry location, double distance,
	                                   QueryParameterSet queryParameterSet1) throws MapException;

	/**
	 * 根据指定的地理位置区域进行查询，再根据参数设置不同选择不同的查询结果。
	 *
	 * @param mapName            地图名称。
	 * @param location           查询区域。
	 * @param spatialQueryMode   空间查询模式。
	 * @param queryParameterSet1 查询参数，详见{@link QueryParameterSet}。
	 * @return 查询结果，详见{@link QueryResult}。
	 * @throws MapException
	 */
	public QueryResult queryByGeometry(String mapName, Geometry location, SpatialQueryMode spatialQueryMode,
	                                   QueryParameterSet queryParameterSet1) throws MapException;

	/**
	 * 根据指定条件查询地图，并根据参数设置不同选择不同的查询结果。
	 *
	 * @param mapName            地图名称。
	 * @param queryParameterSet1 查询参数，详见{@link QueryParameterSet}。
	 * @return 查询结果。
	 * @throws MapException
	 */
	public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet1) throws MapException;

	/**
	 * 根据图片区域的范围进行查询，再根据参数设置不同选择不同的查询结果。
	 *
	 * @param mapName            地图名称。
	 * @param bounds             查询范围。
	 * @param queryParameterSet1 查询参数，详见{@link QueryParameterSet}。
	 * @return 查询结果，详见{@link QueryResult}。
	 * @throws MapException
	 */
	public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet1)
			throws MapException;


	/**
	 * 设置地图的默认输出参数。
	 *
	 * @param mapParameter 地图的默认输出参数。
	 * @return 地图的默认输出参数。
	 * @throws MapException
	 */
	MapParameter setDefaultMapParameter(MapParameter mapParameter) throws MapException;

	/**
	 * 获取地图的默认输出参数。
	 *
	 * @param mapName 地图名称。
	 * @return 地图的默认输出参数。
	 * @throws MapException
	 */
	MapParameter getDefaultMapParameter(String mapName) throws MapException;

	/**
	 * 平移地图。
	 *
	 * @param dx               平移方向上的地理距离。
	 * @param dy               垂直平移方向上的地理距离。
	 * @param mapParameter1    地图输出相关参数。
	 * @param imageOutputOption 图片输出参数。
	 * @return 平移后的地图图片数据，{@link MapImage}。
	 * @throws MapException
	 */

	public MapImage pan(double dx, double dy, MapParameter mapParameter1, ImageOutputOption imageOutputOption)
			throws MapException;

	/**
	 * 根据指定图片区域输出构建的地图图片，并返回。
	 *
	 * @param mapBounds         设置的地图显示范围。
	 * @param mapParameter1    地图输出相关参数。
	 * @param imageOutputOption 图片输出参数。
	 * @return 设置的地图图片数据，{@link MapImage}。
	 * @throws MapException
	 */
	public MapImage viewByBounds(Rectangle2D mapBounds, MapParameter mapParameter1, ImageOutputOption imageOutputOption)
			throws MapException;

	/**
	 * 根据指定地图中心点和地图比例尺输出构建的地图图片，并返回。
	 *
	 * @param center            地图中心点。
	 * @param scale             地图比例尺。
	 * @param mapParameter1    地图输出相关参数。
	 * @param imageOutputOption 地图图片输出格式选项。
	 * @return 构建的地图图片, {@link MapImage}。
	 * @throws MapException
	 */
	public MapImage viewByScale(Point2D center, double scale, MapParameter mapParameter1, ImageOutputOption imageOutputOption)
			throws MapException;

	/**
	 * 按指定比率缩放指定范围地图，并返回。
	 *
	 * @param center            地图中心点。
	 * @param ratio             实施缩放的比率。
	 * @param mapParameter1    地图输出相关参数。
	 * @param imageOutputOption 地图输出格式选项。
	 * @return 缩放后的地图图片, {@link MapImage}。
	 * @throws MapException
	 */
	public MapImage zoom(Point2D center, double ratio, MapParameter mapParameter1,
	                     ImageOutputOption imageOutputOption)
			throws MapException;

	/**
	 * 以原地图参数为参数构建地图图片，并返回。
	 *
	 * @param mapParameter1    地图输出相关参数。
	 * @param imageOutputOption 地图输出格式选项。
	 * @return {@link MapImage}
	 * @throws MapException
	 */
	public MapImage viewEntire(MapParameter mapParameter1, ImageOutputOption imageOutputOption) throws MapException;

	/**
	 * 获取追踪图层图片。
	 *
	 * @param mapParameter1    地图参数。
	 * @param imageOutputOption 输出选项。
	 * @return 追踪图层图片, {@link MapImage}。
	 * @throws MapException
	 */
	public MapImage getTrackingLayerImage(MapParameter mapParameter1, ImageOutputOption imageOutputOption)
			throws MapException;

	/**
	 * 查找跟给定点最近的图层要素，在给定的distance 范围内。
	 *
	 * @param location1          点。
	 * @param distance           距离。
	 * @param queryParameterSet1 查询结果包括的要素字段属性信息等
	 * @param backWindowName     名称
	 * @return 查询结果。
	 * @throws MapException
	 */
	public QueryResult findNearest(Geometry location1, double distance, QueryParameterSet queryParameterSet1, String backWindowName) throws MapException;

	/**
	 * 以指定地图为参数构建地图图片，并返回。
	 *
	 * @param mapName           地图名称。
	 * @param mapParameter1    地图输出相关参数。
	 * @param imageOutputOption 地图输出格式选项。
	 * @return {@link MapImage}
	 * @throws MapException
	 */
	public MapImage viewEntire(String mapName, MapParameter mapParameter1, ImageOutputOption imageOutputOption)
			throws MapException;

	/**
	 * 获得鹰眼图图片数据。
	 *
	 * @param mapParameter1    地图输出相关参数。
	 * @param imageOutputOption 鹰眼图图片输出选项，{@link ImageOutputOption}。
	 * @return 鹰眼图数据, {@link Overview}。
	 * @throws MapException
	 */
	public Overview getOverview(MapParameter mapParameter1, ImageOutputOption imageOutputOption)
			throws MapException;

	/**
	 * 获得mapName 对应的地图支持的坐标系集合。
	 *
	 * @param mapName 地图名称。
	 * @return 坐标系集合。
	 * @throws MapException
	 */
	public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) throws MapException;

	/**
	 * 获取专题图的要素信息。
	 *
	 * @param mapName 地图名称。
	 * @return 专题图的要素信息。
	 * @throws MapException
	 */
	public List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs(String mapName) throws MapException;

	/**
	 * 专题图查询
	 *
	 * @param layerName       图层名
	 * @param layerIds        要查询的图层ID
	 * @param chartQueryParam 查询参数
	 * @throws MapException
	 */
	public QueryResult queryChart(String layerName, String[] layerIds,
	                              ChartQueryParameterSet chartQueryParam) throws MapException;

	/**
	 * 在指定范围内进行专题图查询。
	 *
	 * @param mapName         地图名称
	 * @param layerNames      要查询的图层
	 * @param parameterSet    查询参数
	 * @param bounds          查询范围
	 * @throws MapException
	 */
	QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet parameterSet, Rectangle2D bounds) throws MapException;

	/**
	 * 获取UTF网格的结果。
	 *
	 * @param parameter UTF网格参数。
	 * @return UTF网格数据，{@link UTFGridResult}
	 * @throws MapException
	 */
	public UTFGridResult getUTFGrid(UTFGridParameter parameter) throws MapException;

	/**
	 * 判断地图是否支持指定能力。
	 *
	 * @param mapName 地图名称。
	 * @param mapCapbility 地图能力。
	 * @return 是否支持。
	 */
	public boolean support(String mapName, MapCapability mapCapbility);

	/**
	 * 通过关键字查询地图数据。
	 *
	 * @param mapName  地图名称。
	 * @param keyWordsQueryParameter  关键字查询参数。
	 * @return 查询结果。
	 * @throws MapException
	 */
	public QueryResult queryByKeywords(String mapName, KeywordsQueryParameterSet keyWordsQueryParameter) throws MapException ;

	/**
	 * 更新Map。
	 *
	 * @param mapParameter 地图参数
	 * @throws MapException 更新地图失败
	 */
	public boolean updateMap(MapParameter mapParameter) throws MapException;

	/**
	 * 获取地图投影下的有效显示范围
	 *
	 * @param mapName 地图名称。
	 * @return 有效显示范围。
	 */
	public Rectangle2D getProjectionExtent(String mapName);	

	/**
	 * 通过图层名获取字段信息。
	 * @param mapName 地图名
	 * @param layerFieldsQueryParameter 图层查询参数
	 * @return 字段信息
	 */
	default List<FieldInfo> getFieldsByLayerName(String mapName, LayerFieldsQueryParameter layerFieldsQueryParameter) {
		// Implementations without layer field lookup inherit this default and throw
		// NotSupportedException.
		throw new NotSupportedException();
	};

	/**
	 * The default adds nothing and returns 0.
	 */
	default int addSymbol(String mapServiceName , SymbolInfo symbolInfo , ResourceType resourceType){
		return 0;
	}

	/**
	 * 根据资源类型获取对应id的符号
	 * @param mapName 地图名称
	 * @param id 符号id
	 * @param resourceType 符号类型
	 * @return 符号
	 */
	default SymbolInfo getSymbol(String mapName, int id, ResourceType resourceType) {
		// Throws NotSupportedException unless an implementation overrides it.
		throw new NotSupportedException();
	}

	/**
	 * 专题图属性查询按范围查询
	 *
	 * @param mapName 地图名称
	 * @param bounds 查询范围
	 * @return ChartFeatureQueryResult
	 * @throws MapException
	 */
	default ChartFeatureQueryResult queryChartFeatureByBounds(String mapName, Rectangle2D bounds)
			throws MapException{
		// Same default as getSymbol: it throws NotSupportedException when not overridden.
		throw new NotSupportedException();
	}
}
