/*
 * Derives on-disk file names, cache keys and public URLs for rendered map images, and deletes
 * cached images by map name. A file path is a directory built from the temp folder, map name, hex
 * viewer size, a scale folder and a tile folder. Inside it goes either a random number or the
 * center pixel key plus a hashed cache key, then the format extension. The cache key joins many
 * MapParameter fields and the output option into one string and keeps only that string's hash.
 * pathToUrl maps such a path under the site URL, and the clearCache methods remove entries by
 * map-name prefix.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * ImageCache 相关的实用类。
 */
public final class ImageCacheHelperImpl implements ImageCacheHelper {
	/**
	 * Resource bundle for localized error texts, used for the IllegalArgument messages thrown by
	 * buildCacheKey.
	 */
	private static final ResourceManager messages = new ResourceManager(
			"com.torrerio.services.util.cache.ImageCache");

	/**
	 * Root output directory as given; the two-argument clearCache resolves its folder against it.
	 */
	private String outputDir = null;
	private String outputSite = null;
	/**
	 * Set in the constructor as outputDir joined with the temp folder name; every cache path and
	 * the prefix that pathToUrl strips start from it.
	 */
	private String tempDir = null;

	/**
	 * Thresholds for getTileFolderName: gridSizeLimit is a span in pixels and maxGridCells a count
	 * of gridSizeLimit-sized cells. Above maxGridCells, or above maxGridCells / 16 (10000) cells,
	 * the slice size jumps straight to gridSizeLimit.
	 */
	private static final int maxGridCells = 160000;
	private static final int gridSizeLimit = 20000;
	/**
	 * Captured once when the class is loaded and appended to temp keys, so a temp key differs from
	 * the regular key for the same parameters but stays the same for identical parameters within
	 * one running process.
	 */
	private static final long startTime = System.currentTimeMillis();
	private static final String DEFAULT_TEMP_FOLDER = "temp";
	private static final int FORMAT_VERSION = 1;

	public ImageCacheHelperImpl(String outputDirPath, String outputSiteUrl) {
		this(outputDirPath, outputSiteUrl, DEFAULT_TEMP_FOLDER);
	}

	/**
	 * outputDirPath must not be null, since endsWith is called on it. A separator is inserted only
	 * when the path lacks a trailing one, so "/data/out" and "/data/out/" with folder "temp" both
	 * give "/data/out/temp".
	 */
	public ImageCacheHelperImpl(String outputDirPath, String outputSiteUrl, String tempCacheFolder) {
		outputDir = outputDirPath;

		if (outputDir.endsWith("/") || outputDir.endsWith("\\")) {
			tempDir = outputDir + tempCacheFolder;
		} else {
			tempDir = outputDir + "/" + tempCacheFolder;
		}
		this.outputSite = outputSiteUrl;
	}

	@Override
	public String getImageFileName(MapParameter mapParam, ImageOutputOption outputOption) {
		return buildImageFileName(mapParam, outputOption, false);
	}

	@Override
	public String getTempImageFileName(MapParameter mapParam, ImageOutputOption outputOption) {
		// Passing isTemp adds startTime into the hashed key, so the temp name differs from
		// getImageFileName's result for the same parameters only in the key part.
		return buildImageFileName(mapParam, outputOption, true);
	}


	/**
	 * The result is directory + stem + "." + format. With caching on, the stem is "<col>x<row>_"
	 * plus the whole cache key. For example, key "-1234" gives "-1234" and key "5678" gives
	 * "5678".
	 */
	private String buildImageFileName(MapParameter mapParam, ImageOutputOption outputOption, boolean isTemp) {
		// Builds the bare file name first; the directory is prepended only at the end.
		StringBuilder fileNameBuilder = new StringBuilder();

		// 如果地图不开启缓存，那么直接使用 long 值就行
		if (!mapParam.cacheEnabled) {
			// Without caching the name is an absolute random value, so repeated requests get new
			// names and no cache key is built.
			fileNameBuilder.append(Math.abs(Tool.getRandom()));
		} else {
			// 中心 key和缓存 key 使用下划线分隔
			fileNameBuilder.append(getCenterKey(mapParam));

			fileNameBuilder.append("_");

			// 缓存 key 完整追加
			String cacheKey = buildCacheKey(mapParam, outputOption, isTemp);
			// The cache key is a signed hash and can start with '-', giving names such as
			// "12x34_-1234.png".
			fileNameBuilder.append(cacheKey);
		}

		fileNameBuilder.append(".");

		// DEFAULT and BINARY are written as PNG. This writes back into the caller's outputOption,
		// so later calls with the same object see PNG. The cache key above was built before this
		// change.
		if (outputOption.format.equals(OutputFormat.DEFAULT)
				|| outputOption.format.equals(OutputFormat.BINARY)) {
			outputOption.format = OutputFormat.PNG;
		}

		String formatName = outputOption.format.name();
		// Locale.ROOT lower-cases the extension the same way under any default locale, so PNG
		// becomes "png".
		fileNameBuilder.append(formatName.toLowerCase(Locale.ROOT));

		StringBuilder fileNameWithPath = new StringBuilder();
		// getCacheDirectory ends with a separator, so the bare name is appended directly.
		fileNameWithPath.append(getCacheDirectory(mapParam));
		fileNameWithPath.append(fileNameBuilder);

		return fileNameWithPath.toString();
	}

	@Override
	public String getImageURL(MapParameter mapParameter, ImageOutputOption outputOption) {
		String imageFileName = getImageFileName(mapParameter, outputOption); // 完整路径名称
		return pathToUrl(imageFileName);
	}


	/**
	 * 地图x方向的分辨率计算函数。
	 * 根据地图输出图片大小以及地图的范围大小，
	 * 取得地图x方向的分辨率。
	 *
	 * @param mapParam 地图参数。
	 * @return 地图x方向的分辨率。
	 */
	private double getResolutionX(MapParameter mapParam) {
		Rectangle2D viewBounds = mapParam.viewBounds;
		int outputWidth = mapParam.viewer.getWidth();
		// World units per output pixel: a view 1000 units wide drawn 500 pixels wide gives 2.0.
		return (viewBounds.width() / outputWidth) * 1.0;
	}

	/**
	 * 地图y方向的分辨率计算函数。
	 *
	 * @param mapParam 地图参数。
	 * @return 地图y方向的分辨率。
	 * @see #getResolutionX(com.torrerio.services.components.commontypes.MapParameter)
	 */
	private double getResolutionY(MapParameter mapParam) {
		Rectangle2D viewBounds = mapParam.viewBounds;
		int outputHeight = mapParam.viewer.getHeight();
		return (viewBounds.height() / outputHeight) * 1.0;
	}

	/**
	 * Pixel column of the map center, counted from the left edge of the full bounds at the current
	 * resolution; the cast truncates toward zero. With center.x 1500, left edge 500 and resolution
	 * 2, the column is 500.
	 */
	private long getCenterColumn(MapParameter mapParam) {
		double resolutionX = getResolutionX(mapParam);
		return (long) ((mapParam.center.x - mapParam.bounds.leftBottom.x) / resolutionX);
	}

	/**
	 * Same as getCenterColumn along y, counted upward from the bottom edge of the full bounds.
	 */
	private long getCenterRow(MapParameter mapParam) {
		double resolutionY = getResolutionY(mapParam);
		return (long) ((mapParam.center.y - mapParam.bounds.leftBottom.y) / resolutionY);
	}

	/**
	 * 返回 MapParameter 生成地图存放到服务器上的路径。
	 *
	 * @param mapParam 地图参数。
	 * @return MapParameter 生成地图存放到服务器上的路径。
	 */
	private String getCacheDirectory(MapParameter mapParam) {
		// Layout is tempDir/name_<hex width>x<hex height>/<scale>/<tile folder>/. A 256x256 viewer
		// gives "100x100" because the sizes are written in hexadecimal.
		StringBuilder cacheDirectoryBuilder = new StringBuilder();

		cacheDirectoryBuilder.append(tempDir);
		cacheDirectoryBuilder.append("/");
		cacheDirectoryBuilder.append(mapParam.name);
		cacheDirectoryBuilder.append("_");
		cacheDirectoryBuilder.append(Integer.toHexString(mapParam.viewer.getWidth()));
		cacheDirectoryBuilder.append("x");
		cacheDirectoryBuilder.append(Integer.toHexString(mapParam.viewer.getHeight()));
		cacheDirectoryBuilder.append(File.separator);

		String scaleName = "";
		// Scales above 1 become "N" plus the truncated integer, so 5.7 gives "N5". Smaller scales
		// use the rounded denominator, so 0.0001 gives "10000". Different scales can round to the
		// same folder.
		if (mapParam.scale > 1) {
			scaleName = "N" + (long) (mapParam.scale);
		} else {
			scaleName = String.valueOf(Math.round(1 / mapParam.scale));
		}

		cacheDirectoryBuilder.append(scaleName);
		cacheDirectoryBuilder.append(File.separator);
		cacheDirectoryBuilder.append(getTileFolderName(mapParam));
		cacheDirectoryBuilder.append(File.separator);

		return cacheDirectoryBuilder.toString();
	}

	/**
	 * 生成子目录名，
	 * 格式是 col x row ，比如 252x123。col、row 代表某一比例尺下的行列号。
	 *
	 * @param mapParam 地图参数。
	 * @return 子目录名。
	 */
	private String getTileFolderName(MapParameter mapParam) {
		StringBuilder tileFolderNameBuilder = new StringBuilder();

		//0.获取每一个拼接图片的默认宽度和高度
		long tempWidth, tempHeight;
		// The default slice is 400 pixels square and is kept when neither view span exceeds
		// gridSizeLimit.
		int sliceWidth = 400;
		int sliceHeight = 400;

		// The view span divided by its own per-pixel resolution, which comes back to about the
		// viewer size in pixels.
		tempWidth = (long) (mapParam.viewBounds.width() / getResolutionX(mapParam));
		tempHeight = (long) (mapParam.viewBounds.height() / getResolutionY(mapParam));

		//1.根据范围数据量大小对图片进行分割
		if (((tempWidth / gridSizeLimit) * (tempHeight / gridSizeLimit)) > maxGridCells) {
			sliceWidth = gridSizeLimit;
			sliceHeight = gridSizeLimit;
		} else if (((tempWidth / gridSizeLimit) * (tempHeight / gridSizeLimit)) > (maxGridCells / 16)) {
			sliceWidth = gridSizeLimit;
			sliceHeight = gridSizeLimit;
		} else if (tempWidth > gridSizeLimit || tempHeight > gridSizeLimit) {
			sliceWidth = sliceWidth * 2;
			sliceHeight = sliceHeight * 2;
			// Doubling continues until the view holds at most 2500 whole slices.
			while (((tempWidth / sliceWidth) * (tempHeight / sliceHeight)) > 2500) {
				sliceWidth = sliceWidth * 2;
				sliceHeight = sliceHeight * 2;
			}
		}

		long col = getCenterColumn(mapParam);
		long row = getCenterRow(mapParam);

		// Integer division groups center pixels into tiles of the slice size: with slice 400,
		// column 1234 and row 850 give the folder "3x2".
		long tileX = col / sliceWidth;
		long tileY = row / sliceHeight;

		//2.生成切图文件夹名
		tileFolderNameBuilder.append(tileX);
		tileFolderNameBuilder.append("x");
		tileFolderNameBuilder.append(tileY);

		return tileFolderNameBuilder.toString();
	}

	/**
	 * Decimal "<column>x<row>" of the center pixel, such as "500x120", used as the start of a
	 * cached file name.
	 */
	private String getCenterKey(MapParameter mapParam) {
		StringBuilder cenKeyBuilder = new StringBuilder();
		long centerColumn = getCenterColumn(mapParam);
		long centerRow = getCenterRow(mapParam);

		cenKeyBuilder.append(centerColumn);
		cenKeyBuilder.append("x");
		cenKeyBuilder.append(centerRow);

		return cenKeyBuilder.toString();
	}

	@Override
	public String getCacheKey(MapParameter mapParam, ImageOutputOption outputOption) {
		return buildCacheKey(mapParam, outputOption, false);
	}

	@Override
	public String getTempKey(MapParameter mapParam, ImageOutputOption outputOption) {
		return buildCacheKey(mapParam, outputOption, true);
	}

	private String buildCacheKey(MapParameter mapParam, ImageOutputOption outputOption, boolean isTemp) {
		// These checks guard direct getCacheKey and getTempKey calls; buildImageFileName reads
		// mapParam before it calls here.
		if (mapParam == null) {
			throw new IllegalArgumentException(messages.getMessage("IllegalArgument", "mapParam"));
		}

		if (outputOption == null) {
			throw new IllegalArgumentException(messages.getMessage("IllegalArgument", "outputOption"));
		}

		// Position, scale and size are not part of this string. They enter the file name through
		// the directory and center key instead.
		StringBuilder cacheKeyBuilder = new StringBuilder();

		// 参数是 mapparam 包含的属性

		cacheKeyBuilder.append(mapParam.name);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.angle);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.antialias);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.customEntireBoundsEnabled);
		cacheKeyBuilder.append(",");

		// Optional fields add text and a comma only when present, so a missing field contributes
		// nothing rather than an empty slot.
		if (mapParam.customEntireBoundsEnabled && mapParam.customEntireBounds != null) {
			cacheKeyBuilder.append(mapParam.customEntireBounds.hashCode());
			cacheKeyBuilder.append(",");
		}

		if (mapParam.customParams != null) {
			cacheKeyBuilder.append(mapParam.customParams);
			cacheKeyBuilder.append(",");
		}

		if (mapParam.description != null) {
			cacheKeyBuilder.append(mapParam.description);
			cacheKeyBuilder.append(",");
		}

		cacheKeyBuilder.append(mapParam.dynamicProjection);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.markerAngleFixed);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.maxVisibleTextSize);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.maxVisibleVertex);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.maxScale);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.minScale);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.minVisibleTextSize);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.overlapDisplayed);
		cacheKeyBuilder.append(",");

		if (mapParam.overlapDisplayedOptions != null) {
			cacheKeyBuilder.append(mapParam.overlapDisplayedOptions.hashCode());
			cacheKeyBuilder.append(",");
		}

		cacheKeyBuilder.append(mapParam.paintBackground);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.textAngleFixed);
		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(mapParam.textOrientationFixed);
		cacheKeyBuilder.append(",");

		if (mapParam.backgroundStyle != null) {
			cacheKeyBuilder.append(mapParam.backgroundStyle.hashCode());
			cacheKeyBuilder.append(",");
		}

		if (mapParam.clipRegionEnabled && mapParam.clipRegion != null) {
			cacheKeyBuilder.append(mapParam.clipRegion.hashCode());
			cacheKeyBuilder.append(",");
		}

		if (mapParam.colorMode != null) {
			cacheKeyBuilder.append(mapParam.colorMode.name());
			cacheKeyBuilder.append(",");
		}

		if (mapParam.coordUnit != null) {
			cacheKeyBuilder.append(mapParam.coordUnit);
			cacheKeyBuilder.append(",");
		}

		if (mapParam.customEntireBounds != null) {
			cacheKeyBuilder.append(mapParam.customEntireBounds.hashCode());
			cacheKeyBuilder.append(",");
		}

		if (mapParam.distanceUnit != null) {
			cacheKeyBuilder.append(mapParam.distanceUnit);
			cacheKeyBuilder.append(",");
		}

		if (mapParam.prjCoordSys != null) {
			cacheKeyBuilder.append(mapParam.prjCoordSys.hashCode());
			cacheKeyBuilder.append(",");
		}
		if (mapParam.userToken != null) {
			cacheKeyBuilder.append(mapParam.userToken.hashCode());
			cacheKeyBuilder.append(",");
		}
		if (mapParam.rasterfunction != null) {
			cacheKeyBuilder.append(mapParam.rasterfunction.hashCode());
			cacheKeyBuilder.append(",");
		}

		// Each layer contributes its own hashCode in list order, so reordering layers changes the
		// text.
		if (mapParam.layers != null) {
			for (Layer temp : mapParam.layers) {
				cacheKeyBuilder.append(temp.hashCode());
				cacheKeyBuilder.append(",");
			}
		}
		// Separates the layer list from the tracking-layer part, which may be empty.
		cacheKeyBuilder.append(",");
		if (mapParam.trackingLayer != null) {
			cacheKeyBuilder.append(mapParam.trackingLayer.hashCode());
		}

		cacheKeyBuilder.append(",");
		cacheKeyBuilder.append(outputOption.hashCode());

		// 临时图片每次都需要区分开，所以需要特别计算。
		if (isTemp) {
			cacheKeyBuilder.append(startTime);
		}
		// dpi is added only when it differs from 96, so a 96-dpi request keys the same as one that
		// never changed dpi. It enters as the hash of its decimal text.
		if (mapParam.dpi != 96) {
			//默认表示非添加
			String t = String.valueOf(mapParam.dpi);
			cacheKeyBuilder.append(t.hashCode());
		}

		// 专题图配置
		if (mapParam.chartSetting != null) {
			cacheKeyBuilder.append(mapParam.chartSetting.hashCode());
		}
		String orgStr = cacheKeyBuilder.toString();

		// Only the 32-bit String hash is returned, as signed decimal text.
		return String.valueOf(orgStr.hashCode());
	}

	/**
	 * 把一个完整路径存放到服务器上的图片的名称转换成对应的 HTTP URL。
	 *
	 * @param path 图片的完整路径。
	 * @return 图片对应的 URL，path 为 null 时返回 null。
	 */
	@Override
	public String pathToUrl(String path) {
		if (path == null) {
			return null;
		}
		String subfixPath;
		// The temp directory prefix is removed only when the path starts with it; otherwise the
		// whole path is kept.
		if (path.indexOf(tempDir) == 0) {
			subfixPath = path.substring(tempDir.length());
		} else {
			subfixPath = path;
		}

		// The URL path always starts with the default folder name "temp", whatever folder the
		// constructor received, with exactly one slash after it.
		if (subfixPath.startsWith("\\") || subfixPath.startsWith("/")) {
			subfixPath = DEFAULT_TEMP_FOLDER + subfixPath;
		} else {
			subfixPath = DEFAULT_TEMP_FOLDER + "/" + subfixPath;
		}

		// Where the platform separator is not '/', every separator becomes '/' so the result has
		// URL form.
		if ('/' != File.separatorChar) {
			subfixPath = subfixPath.replace(File.separatorChar, '/');
		}

		String retVal;
		// Joins site and suffix with exactly one slash: site "S" and site "S/" both give
		// "S/temp/...".
		if (outputSite == null || !outputSite.endsWith("/")) {
			retVal = outputSite + "/" + subfixPath;
		} else {
			retVal = outputSite + subfixPath;
		}
		return retVal;
	}

	@Override
	public void clearCache(String mapName) {
		// Cache directories are named "<map>_<hex size>", so the prefix "<map>_" selects every
		// size of that map. deleteQuietly removes files and whole directory trees and ignores
		// failures.
		String temp = mapName + "_";
		File file = new File(tempDir);
		// A missing directory or a failed listing (null) leaves nothing to delete.
		if (file.exists()) {
			File[] files = file.listFiles();

			if (files != null) {
				for (File tFile : files) {
					if (tFile.getName().startsWith(temp)) {
						FileUtils.deleteQuietly(tFile);
					}
				}
			}
		}
	}

	@Override
	public void clearCache(String mapName, String cacheFolderName) {
		StringBuilder dirBuilder = new StringBuilder();
		dirBuilder.append(outputDir);
		// This joins outputDir with the given folder, or "temp" when it is null, so clearing can
		// target a folder other than tempDir.
		if (!outputDir.endsWith(File.separator) && !outputDir.endsWith("/")) {
			dirBuilder.append('/');
		}
		if (null != cacheFolderName) {
			dirBuilder.append(cacheFolderName);
		} else {
			dirBuilder.append(DEFAULT_TEMP_FOLDER);
		}

		String temp = mapName + "_";
		File file = new File(dirBuilder.toString());
		if (file.exists()) {
			File[] files = file.listFiles();

			if (files != null) {
				for (File tFile : files) {
					if (tFile.getName().startsWith(temp)) {
						FileUtils.deleteQuietly(tFile);
					}
				}
			}
		}
	}
}
