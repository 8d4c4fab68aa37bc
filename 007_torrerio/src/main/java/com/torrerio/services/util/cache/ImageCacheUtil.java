/*
 * Static helpers for tile caching. getTile matches a view extent to a cell of a grid anchored at
 * an origin and returns a Tile only when the extent lines up with that cell. pathToUrl turns a
 * file path under an output directory into a URL.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.Tile;

import java.io.File;

public class ImageCacheUtil {

	/**
	 * 根据原点坐标和输出大小计算 tile
	 *
	 * @param originalPoint 相对的原点坐标
	 * @param viewBounds    地图显示范围
	 * @param viewer        地图输出大小
	 * @param tileversion   版本号
	 * @return tile 实例
	 */
	public static Tile getTile(Point2D originalPoint, Rectangle2D viewBounds, Rectangle viewer, String tileversion) {
		return getTile(originalPoint, viewBounds, viewer, tileversion, null);
	}

	/**
	 * 根据原点坐标和输出大小计算 tile
	 *
	 * @param originalPoint 相对的原点坐标
	 * @param viewBounds    地图显示范围
	 * @param viewer        地图输出大小
	 * @param tileversion   版本号
	 * @param resolutions   分辨率数组，用于解决浮点精度问题
	 * @return tile 实例
	 */
	public static Tile getTile(Point2D originalPoint, Rectangle2D viewBounds, Rectangle viewer, String tileversion, double[] resolutions) {
		//根据 viewBounds 和 viewer大小，以及 resolutions 算出当前分辨率
		double width = viewBounds.width();
		double height = viewBounds.height();
		// World units per pixel along x: a 512-unit view over 256 pixels gives 2.0.
		double scale = width / viewer.getWidth();//分辨率

		// 分辨率与 resolutions 数组中某一值近似相等时取该值
		if (resolutions != null) {
			for (double tempScale : resolutions) {
				// A known resolution within a relative 1e-5 replaces the computed one, so float
				// noise cannot yield a value slightly off a known level; the first match wins.
				if (Math.abs(tempScale - scale) < scale * 1e-5) {
					scale = tempScale;
					break;
				}
			}
		}

		double tileViewWidth = viewer.getWidth() * scale;

		// Columns count rightward from the origin and rows downward from it. With origin x 0, left
		// 1024 and a 512-unit tile, the column is 2.
		double fCol = (viewBounds.getLeft() - originalPoint.x) / tileViewWidth;
		double fRow = (originalPoint.y - viewBounds.getTop()) / height;

		long col = Math.round(fCol);
		long row = Math.round(fRow);

		double cmpLeft = originalPoint.x + tileViewWidth * col;
		double cmpTop = originalPoint.y - height * row;

		//根据行列号和 scale 算出预期的  viewBounds 如果与当前 viewBounds 误差不超过1/10像素宽度，就是合法的缓存，否则不是合法的缓存
		boolean result = true;
		// The rounded cell must reproduce the view's left and top within a tenth of a pixel;
		// otherwise null is returned.
		result = result && !(Math.abs(viewBounds.getLeft() - cmpLeft) > scale * 0.1);
		result = result && !(Math.abs(viewBounds.getTop() - cmpTop) > scale * 0.1);

		if (result) {
			Tile tile = new Tile(col, row, scale, tileversion);
			tile.viewBounds = viewBounds;
			return tile;
		}

		return null;
	}

	public static String pathToUrl(String tempCache, String outputDir, String ouputUrl) {
		if (tempCache == null) {
			return null;
		}
		String subfixPath = null;
		// Everything up to and including the first occurrence of outputDir is dropped, then one
		// leading separator.
		int sIndex = tempCache.indexOf(outputDir);
		if (sIndex != -1) {
			subfixPath = tempCache.substring(sIndex + outputDir.length());
		} else {
			subfixPath = tempCache;
		}
		if (subfixPath.startsWith("\\") || subfixPath.startsWith("/")) {
			subfixPath = subfixPath.substring(1);
		}

		// 将路径中分隔符全部换成'/'
		if ('/' != File.separatorChar) {
			subfixPath = subfixPath.replace(File.separatorChar, '/');
		}
		String retVal = null;
		// Joins with exactly one slash whether or not ouputUrl ends with '/'; ouputUrl must not be
		// null.
		if (ouputUrl.endsWith("/")) {
			if (subfixPath.startsWith("/")) {
				retVal = ouputUrl + subfixPath.substring(1);
			} else {
				retVal = ouputUrl + subfixPath;
			}
		} else {
			if (subfixPath.startsWith("/")) {
				retVal = ouputUrl + subfixPath;
			} else {
				retVal = ouputUrl + "/" + subfixPath;
			}
		}
		return retVal;
	}

}
