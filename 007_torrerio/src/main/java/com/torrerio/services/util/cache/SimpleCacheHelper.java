package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * Locates fixed-grid cache images by map name, view size, scale and column/row, and removes them.
 */
public interface SimpleCacheHelper {
	/**
	 * 对外使用
	 *
	 * @param mapParam
	 *            MapParameter
	 * @param outputOption
	 *            ImageOutputOption
	 * @return 图片的相对 URL
	 */
	public String getImageRelativeURL(MapParameter mapParam, ImageOutputOption outputOption);

	public String getImageFullURL(MapParameter mapParam, ImageOutputOption outputOption);

	/**
	 * Returns {column, row} of the view in the cache grid.
	 */
	public int[] getImageIndexs(MapParameter mapParam);

	/**
	 * @param mapName        指定清除某个名字的文件
	 * @param clearBounds    指定清除范围
	 */
	public void clearCache(String mapName, Rectangle2D clearBounds);
}
