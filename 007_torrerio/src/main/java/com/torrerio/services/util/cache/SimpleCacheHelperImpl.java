/*
 * Builds tile image URLs and clears tile image files for one map, measuring against a reference
 * MapParameter held from construction. A request's tile indexes come from its offset to the
 * reference map's bounds, divided by a tile span scaled between the reference and request scales.
 * Clearing walks cache/<encoded name>_<size>x<size> for 256, 512 and 1024 pixel tiles and reads
 * the resolution subfolders found on disk. It then deletes the row files of tiles inside the given
 * bounds, or whole size folders when the bounds cover the full map.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.TileTool;

import java.io.File;

import org.apache.commons.io.FileUtils;

public final class SimpleCacheHelperImpl implements SimpleCacheHelper {

	/**
	 * Reference parameters, stored as given; the index and clearing math measures against its
	 * bounds, viewBounds, scale and viewer.
	 */
	private MapParameter mapParam = null;
	private String outputDir = null;
	private String outputSite = null;

	private String tempDir = "temp";

	public SimpleCacheHelperImpl(MapParameter mapParam, String outputDir, String outputSite) {
		// outputDir must not be null, since endsWith is called on it.
		this.outputDir = outputDir;
		if (this.outputDir.endsWith("/") || this.outputDir.endsWith("\\")) {
			this.tempDir = this.outputDir + tempDir;
		} else {
			this.tempDir = this.outputDir + "/" + tempDir;
		}
		this.outputSite = outputSite;

		this.mapParam = mapParam;
	}

	@Override
	public String getImageRelativeURL(MapParameter mapParam, ImageOutputOption outputOption) {
		// Produces "/<trimmed name>_<width>x<height>/<scale>/<col>/<row>.<ext>" with decimal
		// sizes. Map "world", a 256x256 viewer, scale 0.0001 and indexes 3 and 7 give
		// "/world_256x256/10000/3/7." plus the extension from TileTool.
		StringBuffer mySb = new StringBuffer();
		// 生成相对路径名称
		// TODO parameter 校验，null 值处理
		mySb.append("/");
		mySb.append(mapParam.name.trim());
		mySb.append("_");
		mySb.append(mapParam.viewer.getWidth());
		mySb.append("x");
		mySb.append(mapParam.viewer.getHeight());

		mySb.append("/");
		String scaleName = null;
		if (mapParam.scale > 1)
			scaleName = ("N" + (long) (mapParam.scale));
		else
			scaleName = ("" + Math.round(1 / mapParam.scale));
		int indexs[] = getImageIndexs(mapParam);

		mySb.append(scaleName);
		mySb.append("/");
		mySb.append(indexs[0]);
		mySb.append("/");
		mySb.append(indexs[1]);
		mySb.append(".");
		mySb.append(TileTool.getImageFilePostfix(outputOption.format));

		return mySb.toString();
	}

	@Override
	public String getImageFullURL(MapParameter mapParam, ImageOutputOption outputOption) {
		StringBuffer mySb = new StringBuffer();
		// 生成完整路径
		// TODO parameter 校验，null 值处理
		mySb.append(this.outputSite);
		// outputSite must be non-empty, as its last character is read; a slash is added only when
		// missing. Here the name goes through TileTool.encodeMapName, unlike in the relative URL.
		if (this.outputSite.charAt(this.outputSite.length() - 1) != '/') {
			mySb.append("/");
		}
		mySb.append("cache/");
		mySb.append(TileTool.encodeMapName(mapParam.name.trim()));
		mySb.append("_");
		mySb.append(mapParam.viewer.getWidth());
		mySb.append("x");
		mySb.append(mapParam.viewer.getHeight());

		mySb.append("/");
		String scaleName = null;
		if (mapParam.scale > 1)
			scaleName = ("N" + (long) (mapParam.scale));
		else
			scaleName = ("" + Math.round(1 / mapParam.scale));

		int indexs[] = getImageIndexs(mapParam);

		mySb.append(scaleName);
		mySb.append("/");
		mySb.append(indexs[0]);
		mySb.append("/");
		mySb.append(indexs[1]);
		mySb.append(".");
		mySb.append(TileTool.getImageFilePostfix(outputOption.format));

		return mySb.toString();
	}

	@Override
	public int[] getImageIndexs(MapParameter mapParam) {
		int col = 0;
		int row = 0;
		int indexs[] = new int[2];

		// Tile span in world units at the request's scale: the reference view span scaled by the
		// ratio of scales and viewer widths. Reference width 1000, scale 0.001 and viewer 500,
		// with a request at scale 0.002 and viewer 500, give 500.
		double w = this.mapParam.viewBounds.width() * this.mapParam.scale * mapParam.viewer.getWidth()
				/ (mapParam.scale * this.mapParam.viewer.getWidth());
		double h = this.mapParam.viewBounds.height() * this.mapParam.scale * mapParam.viewer.getHeight()
				/ (mapParam.scale * this.mapParam.viewer.getHeight());

		// Column counts rightward from the reference bounds' left edge and row downward from its
		// top edge, rounded to the nearest tile. A left offset of 1500 with span 500 gives column
		// 3.
		col = (int) Math.round((mapParam.viewBounds.leftBottom.x - this.mapParam.bounds.leftBottom.x) / w);
		row = (int) Math.round((this.mapParam.bounds.rightTop.y - mapParam.viewBounds.rightTop.y) / h);

		indexs[0] = col;
		indexs[1] = row;

		return indexs;

	}

	/**
	 * Each subfolder name of the matching size folder is parsed as a number and its reciprocal
	 * returned, so "10000" gives 0.0001. A name such as "N5" gives 5. A later
	 * matching folder replaces earlier results. Returns null when nothing matches.
	 */
	private double[] findTileResolutions(String mapName, int tileWidth, int tileHeight) {
		double[] resolutions = null;
		String platformPath = outputDir;
		// Backslashes become '/' before the cache folder path is built.
		if (platformPath.contains("\\")) {
			platformPath = platformPath.replace("\\", "/");
		}
		// 获取缓存文件夹
		File file = new File(platformPath + File.separator + "cache");

		if (file.exists() && file.isDirectory()) {
			String[] tempSizes = file.list();
			if (tempSizes != null && tempSizes.length > 0) {
				for (int i = 0; i < tempSizes.length; i++) {
					String tempSize = tempSizes[i];
					// 如果 tileWidth和 tileHeight 大于0，则按照传入的 tileWidth和 tileHeight 查找图片文件夹
					if (tileWidth > 0 && tileHeight > 0) {
						// Folder names compare case-insensitively as "<map>_<height>x<width>"; the
						// callers here pass equal width and height.
						if (tempSize.equalsIgnoreCase(mapName + "_" + tileHeight + "x" + tileWidth)) {
							File file1 = new File(platformPath + File.separator + "cache" + File.separator + tempSize);
							// 获取变形后的分辨率文件夹
							if (file1.exists() && file1.isDirectory()) {
								String[] imageSizes = file1.list();
								if (imageSizes != null && imageSizes.length > 0) {
									resolutions = new double[imageSizes.length];
									for (int j = 0; j < imageSizes.length; j++) {
										String imageSize = imageSizes[j];
										// A folder name that is not numeric after the optional "N"
										// makes parseDouble throw NumberFormatException.
										resolutions[j] = imageSize.startsWith("N") ? Double.parseDouble(imageSize.substring(1))
												: 1 / Double.parseDouble(imageSize);
									}
								}
							}
						}
					} else {
						// tileWidth和 tileHeight 小于等于0 则按照名称规则查找图片文件夹
						if (tempSize.indexOf(mapName) != -1) {
							// Height and width are parsed from the text after the first '_' and
							// after the first 'x'; a name without that shape throws during
							// parsing.
							tileHeight = Integer.parseInt(tempSize.substring(tempSize.indexOf('_') + 1,
									tempSize.indexOf('x')));
							tileWidth = Integer.parseInt(tempSize.substring(tempSize.indexOf('x') + 1));
							File file1 = new File(platformPath + File.separator + tempSize);
							// 获取变形后的分辨率文件夹
							if (file1.exists() && file1.isDirectory()) {
								String[] imageSizes = file1.list();
								if (imageSizes != null && imageSizes.length > 0) {
									resolutions = new double[imageSizes.length];
									for (int j = 0; j < imageSizes.length; j++) {
										String imageSize = imageSizes[j];
										resolutions[j] = imageSize.startsWith("N") ? Double.parseDouble(imageSize.substring(1))
												: 1 / Double.parseDouble(imageSize);
									}
								}
							}
						}
					}
				}
			}
		}
		return resolutions;
	}

	@Override
	public void clearCache(String mapName, Rectangle2D clearBounds) {
		// A null or empty name, or null bounds, is rejected before any file is touched.
		if (mapName == null || mapName.length() == 0 || clearBounds == null) {
			throw new IllegalArgumentException("Parameter mapName or bounds is illegal");
		}
		String mpreFixName = TileTool.encodeMapName(mapName);

		MapParameter mapParameterTemp = new MapParameter(mapParam);

		// If the clear bounds cover the whole map, every size folder is removed at once instead of
		// tile by tile.
		if (clearBounds.contains(mapParameterTemp.bounds)) {
			deleteCacheFolders(mapName);
			return;
		}
		String scaleName = null;
		double w = 0, h = 0;
		String nickName = null;
		int tileWidth = 256;
		int tileHeight = 256;
		int scaleC = 1;

		// Three passes with tile sizes 256, 512 and 1024; scaleC doubles after each size is taken.
		for (int i = 1; i < 4; i++) {
			tileWidth = 256 * scaleC;
			tileHeight = 256 * scaleC;
			// 2的次方
			scaleC = scaleC * 2;
			String platformPath = outputDir;
			if (platformPath.contains("\\")) {
				platformPath = platformPath.replace("\\", "/");
			}

			nickName = platformPath + File.separator + "cache" + File.separator + mpreFixName + "_" + tileWidth + "x"
					+ tileHeight;

			// 获得变形后的分辨率数组
			double[] resolutions = findTileResolutions(mpreFixName, tileHeight, tileWidth);
			for (int j = 0; resolutions != null && j < resolutions.length; j++) {
				double resolution = resolutions[j];
				// Rebuilds the folder name from the resolution: 0.0005 gives "2000" and 5 gives
				// "N5".
				if (resolution > 1) {
					scaleName = ("N" + (long) (resolution));
				} else {
					scaleName = ("" + Math.round(1 / resolution));
				}

				// World span of one tile at this resolution. With view width 1000, scale 0.001,
				// viewer 500 and resolution 0.0005, a 256-pixel tile spans 1000 * 0.001 * 256 /
				// (0.0005 * 500) = 1024 units.
				w = mapParameterTemp.viewBounds.width() * mapParameterTemp.scale * tileWidth
						/ (resolution * mapParameterTemp.viewer.getWidth());
				h = mapParameterTemp.viewBounds.height() * mapParameterTemp.scale * tileHeight
						/ (resolution * mapParameterTemp.viewer.getHeight());

				// Floor gives the tiles the clear bounds touch, inclusive at both ends. With
				// bounds left 0, clear x from 1500 to 3000 and span 1024, that is columns 1 and 2.
				// Rows count down from the top.
				int indexX_1 = (int) Math.floor((clearBounds.leftBottom.x - mapParameterTemp.bounds.leftBottom.x) / w);
				int indexX_2 = (int) Math.floor((clearBounds.rightTop.x - mapParameterTemp.bounds.leftBottom.x) / w);
				int indexY_1 = (int) Math.floor((mapParameterTemp.bounds.rightTop.y - clearBounds.rightTop.y) / h);
				int indexY_2 = (int) Math.floor((mapParameterTemp.bounds.rightTop.y - clearBounds.leftBottom.y) / h);

				String scaleFolder = File.separator + scaleName + File.separator;

				for (int indexX = indexX_1; indexX <= indexX_2; indexX++) {
					StringBuffer nameFiel = new StringBuffer();
					nameFiel.append(nickName).append(scaleFolder).append(indexX);
					// Each column folder is listed once; a missing folder yields null and is
					// skipped.
					File[] files = new File(nameFiel.toString()).listFiles();
					for (int indexY = indexY_1; indexY <= indexY_2; indexY++) {
						for (int k = 0; files != null && k < files.length; k++) {
							// The row name is matched with its trailing dot, so row 12 deletes
							// "12.png" but not "120.png"; the result of delete is ignored.
							if (files[k].getName().startsWith(indexY + ".")) {
								files[k].delete();
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Removes the folders for all three tile sizes of the map under outputDir/cache, whatever
	 * resolutions they hold.
	 */
	private void deleteCacheFolders(String mapName) {
		if (mapName == null || mapName.length() == 0) {
			throw new IllegalArgumentException("Parameter mapName or bounds is illegal");
		}
		String mpreFixName = TileTool.encodeMapName(mapName);

		new MapParameter(mapParam);

		String nickName;
		int tileWidth;
		int tileHeight;
		int scaleC = 1;

		for (int i = 1; i < 4; i++) {
			tileWidth = 256 * scaleC;
			tileHeight = 256 * scaleC;
			// 2的次方
			scaleC = scaleC * 2;
			String platformPath = outputDir;
			if (platformPath.contains("\\")) {
				platformPath = platformPath.replace("\\", "/");
			}

			nickName = platformPath + File.separator + "cache" + File.separator + mpreFixName + "_" + tileWidth + "x"
					+ tileHeight;
			// Each size folder that exists is removed recursively, ignoring failures.
			File temp = new File(nickName);
			if (temp.exists()) {
				FileUtils.deleteQuietly(temp);
			}
		}
	}
}
