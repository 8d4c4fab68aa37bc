/*
 * Serves tiles of a realspace image cache stored as folders. The constructor keeps the config path
 * and takes its folder as the root; initMetadata parses the cache's XML config into a
 * RealspaceImageMetaData; reads and writes map a tile to a level/row/column file path under that
 * root. Subclasses supply storage through getData and writeDataToFile and must set metaData, which
 * get, put, getName and getTileData by position read. Versions, deletion, existence, appending and
 * clearing are not supported: those methods return null, false or 0, or only log.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.XMLTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class RealspaceImageTilesetBase
		implements DataGetterFor3DCache, Tileset<RealspaceImageMetaData, RealspaceImageTileInfo> {

	protected static final LocLogger locLogger = LogUtil.getLocLogger(RealspaceImageTilesetBase.class);

	protected String config; // 配置文件路径
	protected String rootPath; // 根目录
	protected RealspaceImageMetaData metaData;

	/**
	 * config must contain a '/': otherwise lastIndexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException. E.g. data/cache/a.sci3d gives rootPath data/cache.
	 */
	public RealspaceImageTilesetBase(String config) {
		super();
		this.config = config;
		this.rootPath = config.substring(0, config.lastIndexOf("/"));
	}

	/**
	 * The document's first child is taken as the cache element. The origin is fixed at (-180, 90),
	 * the top-left corner of the longitude/latitude range, and is not read from the file.
	 */
	protected RealspaceImageMetaData initMetadata(byte[] fileContent) {
		Document document = XMLTool.parse(new ByteArrayInputStream(fileContent));

		Node cacheElememt = document.getFirstChild();
		RealspaceImageMetaData realspaceMetaData = new RealspaceImageMetaData();
		realspaceMetaData.originalPoint = new Point2D(-180, 90);
		realspaceMetaData.tileRuleVersion = getChildText(cacheElememt, "sml:Version");
		realspaceMetaData.netCachePath = getChildText(cacheElememt, "sml:NetCachePath");
		realspaceMetaData.localCachePath = getChildText(cacheElememt, "sml:LocalCachePath");
		realspaceMetaData.cacheName = getChildText(cacheElememt, "sml:CacheName");
		realspaceMetaData.storeType = getChildText(cacheElememt, "sml:StoreType");
		realspaceMetaData.description = getChildText(cacheElememt, "sml:Description");
		realspaceMetaData.fileExtentName = getChildText(cacheElememt, "sml:FileExtentName");
		realspaceMetaData.type = getChildText(cacheElememt, "sml:Type");
		realspaceMetaData.updateDataVersion = getChildText(cacheElememt, "sml:UpdateDataVersion");
		// A missing or empty Width or Height reads as 0; the text is looked up twice, once for the
		// test and once for the parse.
		realspaceMetaData.width = Double
				.parseDouble(getChildText(cacheElememt, "sml:Width").isEmpty() ? "0"
						: getChildText(cacheElememt, "sml:Width"));
		realspaceMetaData.height = Double
				.parseDouble(getChildText(cacheElememt, "sml:Height").isEmpty() ? "0"
						: getChildText(cacheElememt, "sml:Height"));
		// No fallback here: a missing value gives getChildText's empty string and Integer.parseInt
		// throws NumberFormatException, as Double.parseDouble does for the bounds and Level0
		// values below.
		realspaceMetaData.cellWidth = Integer.parseInt(getChildText(cacheElememt, "sml:CellWidth"));
		realspaceMetaData.cellHeight = Integer.parseInt(getChildText(cacheElememt, "sml:CellHeight"));
		Rectangle2D bounds = new Rectangle2D();
		Node boundsElement = XMLTool.getChildNode(cacheElememt, "sml:Bounds");
		bounds.setLeft(Double.parseDouble(getChildText(boundsElement, "sml:Left")));
		bounds.setTop(Double.parseDouble(getChildText(boundsElement, "sml:Top")));
		bounds.setRight(Double.parseDouble(getChildText(boundsElement, "sml:Right")));
		bounds.setBottom(Double.parseDouble(getChildText(boundsElement, "sml:Bottom")));

		realspaceMetaData.bounds = bounds;
		Node level0Element = XMLTool.getChildNode(cacheElememt, "sml:Level0");
		realspaceMetaData.level0Width = Double.parseDouble(getChildText(level0Element, "sml:Level0Width"));
		realspaceMetaData.level0Height = Double.parseDouble(getChildText(level0Element, "sml:Level0Height"));
		Node levelsElement = XMLTool.getChildNode(cacheElememt, "sml:Levels");
		// Children without a first child, such as whitespace text between elements, are skipped;
		// every other child's first child must hold an int.
		NodeList levelList = levelsElement.getChildNodes();
		int size = levelList.getLength();
		List<Integer> levelArrays = new ArrayList<Integer>();
		for (int j = 0; j < size; j++) {
			Node childE = levelList.item(j);
			if (childE.getFirstChild() != null) {
				String levelString = childE.getFirstChild().getNodeValue();
				levelArrays.add(Integer.parseInt(levelString));
			}
		}

		realspaceMetaData.levels = new int[levelArrays.size()];
		// 根据tileSize、level0Width、缩放级计算出resolutions与scaleDenominators
		double[] resolutions = new double[levelArrays.size()];
		double[] scalers = new double[levelArrays.size()];
		// Resolution is level0Width / 2^level / cellWidth in degrees per pixel, e.g. level0Width
		// 180, level 2, cellWidth 256 gives 45 / 256 = 0.17578125; the scale denominator is the
		// inverse of TileTool.resolutionToScale at 96 DPI in degrees.
		for (int i = 0; i < levelArrays.size(); i++) {
			realspaceMetaData.levels[i] = levelArrays.get(i);
			resolutions[i] = ((realspaceMetaData.level0Width / Math.pow(2, levelArrays.get(i)))
					/ realspaceMetaData.cellWidth);
			scalers[i] = 1 / TileTool.resolutionToScale(resolutions[i], 96, Unit.DEGREE);
		}
		realspaceMetaData.resolutions = resolutions;
		realspaceMetaData.scaleDenominators = scalers;

		// The name and tile size mirror the cache fields, so getTilesetId on the result sees them.
		realspaceMetaData.mapName = realspaceMetaData.cacheName;
		realspaceMetaData.tileHeight = realspaceMetaData.cellHeight;
		realspaceMetaData.tileWidth = realspaceMetaData.cellWidth;
		return realspaceMetaData;
	}

	/**
	 * Never returns null: a missing child or a child with no content gives an empty string.
	 */
	private String getChildText(Node cacheElememt, String node) {
		Node nodeTemp = XMLTool.getChildNode(cacheElememt, node);
		if (nodeTemp == null || nodeTemp.getFirstChild() == null)
			return "";
		return nodeTemp.getFirstChild().getNodeValue();
	}

	/**
	 * A null URL or one with a .. segment gets null back; otherwise the URL is joined to rootPath
	 * with the platform separator.
	 */
	@Override
	public byte[] getTileData(String url) {
		if (!isRelativeInsideRoot(url)) {
			return null;
		}
		return getData(rootPath + File.separator + url);
	}

	private static boolean isRelativeInsideRoot(String url) {
		if (url == null) {
			return false;
		}
		// Splits on both slash and backslash and trims each segment, so ' .. ' is rejected as
		// well; a URL starting with a slash still lands under rootPath.
		for (String segment : url.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public RealspaceImageMetaData getMetaData() {
		return this.metaData;
	}

	@Override
	public List<TileVersion> getVersions() {
		return null;
	}

	@Override
	public TileVersion createTileVersion(String description, String baseVersion, VersionUpdate update) {
		return null;
	}

	/**
	 * Writes to the same path get reads, found from the tile's scale denominator by getTilePath.
	 */
	@Override
	public void put(RealspaceImageTileInfo tileInfo) throws PutTileFailedException {
		this.writeDataToFile(this.getTilePath(tileInfo), tileInfo.tileData);
	}

	protected abstract void writeDataToFile(String path, byte[] tileData) throws PutTileFailedException;

	protected abstract byte[] getData(String path);

	/**
	 * Turns the scale back into a resolution. The level is the number of times level0Width /
	 * resolution / cellWidth must be halved to be no more than 0.1 above 1, e.g. 4 → 2 → 1 gives
	 * level 2, and a ratio below 1.1 gives level 0.
	 */
	private String getTilePath(Tile tile) {
		double scaleDenominator = tile.scaleDenominator;
		double resolution = TileTool.scaleToResolution(1 / scaleDenominator, 96, Unit.DEGREE);
		double scale = metaData.level0Width / resolution / metaData.cellWidth;
		int level = 0;
		while (scale - 1 > 0.1) {
			scale = scale / 2;
			level++;
		}
		String tilePathName = getTileDirectory((int) tile.x, (int) tile.y, level, rootPath, false);
		String fileName = getTileFileName((int) tile.x, (int) tile.y, metaData.fileExtentName, false);

		return tilePathName + fileName;
	}

	@Override
	public byte[] getTileData(int col, int row, int level) {
		String tilePathName = getTileDirectory(col, row, level, rootPath, false);
		String fileName = getTileFileName(col, row, metaData.fileExtentName, false);
		return getData(tilePathName + fileName);

	}

	/**
	 * Both callers pass false, so only the else branch runs. There p = (2 * level + 1) / 3 in
	 * integer division, column group = x / 2^(level + 1 - p) and row group = y / 2^(level - p),
	 * each padded to four digits, giving root/level/row/column/. E.g. level 3: p = 2, x 37 → 37 /
	 * 4 = 9 → 0009, y 10 → 10 / 2 = 5 → 0005, so root/3/0005/0009/. Values over four digits keep
	 * their length.
	 */
	private String getTileDirectory(int x, int y, int level, String rootPath, boolean smMbtilesSchemeIsTMS) {

		String path = null;
		int rowCount = 0;
		int columnCount = 0;
		if (smMbtilesSchemeIsTMS) {
			rowCount = y;
			columnCount = x;
		} else {
			int powerOfTwo = ((2 * level + 1) / 3);
			columnCount = x / (1 << (level + 1 - powerOfTwo));
			rowCount = y / (1 << (level - powerOfTwo));
		}

		path = rootPath;
		String directoryRowName = String.valueOf(rowCount);
		String directoryColumnName = String.valueOf(columnCount);

		while (directoryRowName.length() < 4) {
			directoryRowName = "0" + directoryRowName;
		}
		while (directoryColumnName.length() < 4) {
			directoryColumnName = "0" + directoryColumnName;
		}
		if (smMbtilesSchemeIsTMS) {
			path = path + File.separator + String.valueOf(level) + File.separator + directoryRowName
					+ File.separator;
		} else {
			path = path + File.separator + String.valueOf(level) + File.separator + directoryRowName + File.separator
					+ directoryColumnName + File.separator;
		}
		return path;
	}

	/**
	 * With false, the name is row_col_0000.ext, using the full row and column each zero-padded to
	 * four digits, e.g. col 37, row 10, png → 0010_0037_0000.png.
	 */
	private String getTileFileName(int col, int row, String fileExtentName, boolean smMbtilesSchemeIsTMS) {
		String fileName = null;
		String prefix = "0000";
		String colStr = String.valueOf(col);
		String rowStr = String.valueOf(row);
		// 列数不足4位前补零。
		while (colStr.length() < 4) {
			colStr = "0" + colStr;
		}
		// 行数不足4位前补零。
		while (rowStr.length() < 4) {
			rowStr = "0" + rowStr;
		}
		if (smMbtilesSchemeIsTMS) {
			fileName = rowStr + "_" + colStr;
		} else {
			fileName = rowStr + "_" + colStr + "_" + prefix;
		}
		// 带上文件扩展名并返回。
		fileName = fileName + "." + fileExtentName;
		return fileName;
	}

	/**
	 * The info is stamped with the current time; tileData is assigned directly, so the array
	 * getData returns is not cloned.
	 */
	@Override
	public RealspaceImageTileInfo get(Tile tile) {
		RealspaceImageTileInfo t = new RealspaceImageTileInfo(tile, null, System.currentTimeMillis());
		t.tileData = getData(this.getTilePath(tile));

		return t;
	}

	@Override
	public void deleteAll() {
		locLogger.info("Unsupported");
	}

	@Override
	public void delete(List<Tile> tiles) {
		locLogger.info("Unsupported");
	}

	@Override
	public boolean exists(Tile tile) {

		return false;
	}

	@Override
	public void close() {
		locLogger.info("Unsupported");
	}

	@Override
	public String getName() {
		return metaData.cacheName;
	}

	@Override
	public boolean append(double[] toAppendScales, double[] toAppendResolutions, Rectangle2D toAppendBounds,
			String version) {
		return false;
	}

	@Override
	public void clear(Rectangle2D bounds) {
		locLogger.info("Unsupported");
	}

	@Override
	public TilesetDesc getTilesetDesc() {
		return null;
	}

	@Override
	public double findResolutionByScaleDenominator(double scaleDenominator) {
		return 0;
	}

}
