/*
 * Contract for a map service implementation. It lists map names, returns current and default
 * MapParameter values, and renders map, overview and tile images. It runs SQL, bounds, distance,
 * nearest and geometry queries, measures distance and area, and clears caches. Most calls are
 * keyed by map name, while the rendering and update methods take a MapParameter instead. Three
 * methods carry defaults, so an implementer must supply only the rest, and the interface inherits
 * StyleAvailable's members.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.LayerFieldsQueryParameter;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

import java.util.List;

public interface MapProvider extends StyleAvailable {

    List<String> getNames();

    MapParameter getMapParameter(String mapName);

    MapParameter setDefaultMapParameter(MapParameter defaultMapParameter);

    MapParameter getDefaultMapParameter(String mapName);

    Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption);

    String getResource(String mapName, ResourceParameter resourceParameter);

    /**
     * This overload also takes an array of control points and returns raw bytes instead of a
     * String.
     */
    byte[] getResource(String mapName, ResourceParameter resourceParameter,
            Point2D[] controPonits);

    /**
     * 默认直接返回 getMapImage 的结果
     */
    default MapImage getTileImage(MapParameter mapParameter, ImageOutputOption outputOption) {
        // Implementations without their own tile path render tiles exactly like full map images;
        // override this method to handle tiles differently.
        return getMapImage(mapParameter, outputOption);
    }

    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption);

    public MapImage viewEntire(String mapname, MapParameter defaultMapParameter,
            ImageOutputOption outputOption);

    public boolean updateMap(MapParameter mapParameter);

    /**
     * Answers per map whether a given MapCapability is available, so callers can test it before
     * calling the related operation.
     */
    public boolean support(String mapname, MapCapability capability);

    public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet);

    public QueryResult queryByBounds(String mapName, Rectangle2D bounds,
            QueryParameterSet queryParameterSet);

    public QueryResult queryByDistance(String mapName, Geometry geometry, double distance,
            QueryParameterSet queryParameterSet);

    public QueryResult findNearest(String mapName, Geometry geometry, double minDistance,
            QueryParameterSet queryParameterSet);

    public QueryResult queryByGeometry(String mapName, Geometry geometry,
            SpatialQueryMode spatialQueryMode, QueryParameterSet queryParameterSet);

    public MeasureResult measureDistance(String mapName, Point2D[] points,
            MeasureParameter measureParameter);

    public MeasureResult measureArea(String mapName, Point2D[] points,
            MeasureParameter measureParameter);

    /**
     * Clears one map's cache within a rectangle, whereas clearAllCache takes no arguments.
     */
    public void clearCache(String mapName, Rectangle2D cacheBounds);

    /**
     * The default does nothing, so on an implementation that does not override it, this call
     * returns quietly and caches are left as they were.
     */
    public default void clearAllCache() {

    };

    /**
     * @return 指定地图下的指定图层中字段。
     */
    public default List<FieldInfo> getFieldsByLayerName(String mapName,
            LayerFieldsQueryParameter layerFieldsQueryParameter) {
        // The default always throws NotSupportedException, so callers must expect that exception
        // unless the implementation overrides this method.
        throw new NotSupportedException();
    }

}
