/*
 * Caches vector tiles in a tile source, keyed by metadata derived from each VectorTileParameter.
 * Writes and reads both find their tileset through getTileset, which builds MVTTileMetaData from
 * the parameter. Writes may create the tileset; reads never do. The parameter's view bounds and
 * viewer then locate one tile in that tileset. Bytes are stored wrapped in an ImageTileInfo and
 * come back unwrapped into a VectorTileInfo. cacheVector and getVectorTilesetInfos call
 * insureInited and throw until init from TileCacheBase has succeeded, while the read paths skip
 * that check.
 */
package com.torrerio.services.components.tilecache;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.util.IterableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * MongoDBMVTTileCache 存储方式
 */
public class MongoDBMVTTileCache<T extends TileSourceInfo> extends TileCacheBase<T>
		implements VectorTileCache<T> {

	/**
	 * 缓存地图瓦片
	 */
	@Override
	public void cacheVector(VectorTileParameter vectorTileParameter,
			VectorTileData vectorTile) {
		// Fails fast with IllegalArgumentException if init has not connected a tile source.
		insureInited();
		// Passing true lets the tile source create the tileset on the first write for this
		// parameter's metadata.
		Tileset tileset = getTileset(vectorTileParameter, true);
		MetaData metaData = tileset.getMetaData();
		Tile tile = metaData.tile(vectorTileParameter.viewBounds,
				vectorTileParameter.viewer, null);
		// No tile in the tileset grid matches these view bounds, so nothing is stored.
		if (tile == null) {
			return;
		}
		try {
			// Only image-style metadata gets written; for any other metadata the call returns
			// without storing anything.
			if (metaData instanceof ImageMetaData) {
				ImageTileInfo tileInfo = new ImageTileInfo(tile,
						vectorTile.tileData);
				tileset.put(tileInfo);
				// Records the scale and resolution of this write on the tileset: scale 0.0001
				// gives a scale entry of 10000, and view bounds 2048 units wide over a 256-pixel
				// viewer give a resolution of 8 units per pixel.
				double[] scales = new double[] { 1.0 / vectorTileParameter.scale };
				double widthScale = vectorTileParameter.viewBounds.width()
						/ (double) vectorTileParameter.viewer.getWidth();
				double[] resolutions = new double[] { widthScale };
				tileset.append(scales, resolutions, null, null);
			}
		} catch (PutTileFailedException e) {
			// A failed put is swallowed, so callers are never told that the cache write did not
			// happen.
			return;
		}
	}

	@Override
	public VectorTileInfo getVectorCache(VectorTileParameter vectorTileParameter) {
		return findVectorCache(vectorTileParameter);
	}

	@Override
	public TilesetInfo[] getVectorTilesetInfos(String mapName) {
		insureInited();
		// Unlike the inherited getTilesetInfos, this lookup matches only MapMetaData by map name
		// and yields an empty array, not null, when the source has no tilesets.
		List<TilesetInfo> list = findTilesetInfos(mapName, tilesource);
		return list.toArray(new TilesetInfo[list.size()]);
	}

	private List<TilesetInfo> findTilesetInfos(final String mapName,
			TileSource tilesource) {
		Tileset[] tilesets = tilesource.getTilesets();
		if (tilesets == null) {
			return Lists.newArrayList();
		}
		final List<TilesetInfo> infos = new ArrayList<TilesetInfo>();
		IterableUtil.iterate(tilesets, new IterableUtil.Visitor<Tileset>() {
			@Override
			public boolean visit(Tileset o) {
				MetaData meta = o.getMetaData();
				List versions = o.getVersions();
				// Tilesets whose metadata is missing, is not MapMetaData, or lacks a map name are
				// skipped.
				if (meta != null && (meta instanceof MapMetaData)
						&& ((MapMetaData) meta).mapName != null) {
					if (((MapMetaData) meta).mapName.equals(mapName)) {
						TilesetInfo info = new TilesetInfo(o.getName(), meta,
								versions);
						infos.add(info);
					}
				}
				return false;
			}
		});
		return infos;
	}

	@Override
	public MetaData getMetaData(VectorTileParameter vectorTileParameter) {
		// False keeps a missing tileset from being created just to answer this query; null is
		// returned in that case.
		Tileset tileset = getTileset(vectorTileParameter, false);
		return tileset != null ? tileset.getMetaData() : null;
	}

	/**
	 * 获取当前参数下相应的地图瓦片缓存的瓦片集，供缓存的写入，检索使用
	 */
	private Tileset getTileset(VectorTileParameter parameter,
			boolean createIfMissing) {
		// Writes and reads use this same derivation, which is what lets a read find the tileset
		// that a write created.
		MVTTileMetaData pimageMeta = MVTTileMetaData.from(parameter);
		return this.tilesource.getTileset(pimageMeta, createIfMissing);
	}

	/**
	 * 从缓存中查找Tileset对应的地图瓦片数据
	 * @param parameter 矢量瓦片参数
	 * @return 瓦片集或瓦片不存在时返回null
	 */
	private VectorTileInfo findVectorCache(VectorTileParameter parameter) {
		Tileset tileset = getTileset(parameter, false);
		if (tileset == null) {
			logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
			return null;
		}
		Tile tile = tileset.getMetaData().tile(parameter.viewBounds,
				parameter.viewer, null);
		// Negative column or row indices are treated as a miss, just like a null tile.
		if (tile == null || tile.x < 0 || tile.y < 0) {
			logger.debug("tile is null,cache unavailable! "
					+ "vectorTileParameter.viewBounds:" + parameter.viewBounds
					+ ", MetaData.originalPoint:"
					+ tileset.getMetaData().originalPoint);
			return null;
		}
		logger.debug("DefaultTileCache.getImageCache tile is "
				+ tile.toString());
		// The stored entry is cast to ImageTileInfo, matching what cacheVector puts; a missing
		// entry passes null to the converter, which returns null.
		return convertToVectorTileInfo((ImageTileInfo) tileset.get(tile));

	}

	private VectorTileInfo convertToVectorTileInfo(ImageTileInfo tileInfo) {
		if (tileInfo == null)
			return null;
		// Copies each cached field across and wraps the raw bytes in a new VectorTileData, leaving
		// its record sets unset.
		VectorTileInfo cacheTileInfo = new VectorTileInfo();
		cacheTileInfo.createTime = tileInfo.createTime;
		cacheTileInfo.formatName = tileInfo.formatName;
		cacheTileInfo.resolution = tileInfo.resolution;
		cacheTileInfo.scaleDenominator = tileInfo.scaleDenominator;
		VectorTileData tileData = new VectorTileData();
		tileData.tileData = tileInfo.tileData;
		cacheTileInfo.tileData = tileData;
		cacheTileInfo.version = tileInfo.version;
		cacheTileInfo.viewBounds = tileInfo.viewBounds;
		cacheTileInfo.x = tileInfo.x;
		cacheTileInfo.y = tileInfo.y;
		return cacheTileInfo;
	}

	@Override
	public boolean support(TileType tileType) {
		// Only MVTTile is accepted; a null tileType returns false.
		if (TileType.MVTTile.equals(tileType)) {
			return true;
		}
		return false;
	}
}
