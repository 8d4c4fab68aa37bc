/*
 * Binds a cache instance to one tile source and offers map-wide tile clearing and tileset lookup
 * for subclasses. init connects through the class-wide TileSourceContainer and then sets an
 * initialized flag. clear, clearAll and getTilesetInfos call insureInited and throw until that has
 * happened. The connected tilesource and its info are the state that subclasses read, and dispose
 * gives the source back to the container with this instance. Lookups return null rather than an
 * empty array when the source is disconnected or reports no tilesets.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class TileCacheBase<T extends TileSourceInfo> {
	/**
	 * One container, shared by all caches, fetched once when the class is loaded.
	 */
	static final TileSourceContainer sourceContainer;
	static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
	static final LocLogger logger = LogUtil.getLocLogger(TileCacheBase.class, resourceManager);

	static {
		sourceContainer = TileSourceContainer.getInstance();
	}

	protected TileSource<T> tilesource;
	protected T tilesourceInfo;
	// 通过该标志检测对象是否初始化过了
	private AtomicBoolean initialized = new AtomicBoolean(false);

	public boolean init(T sourceInfo) {
		if (sourceInfo == null) {
			throw new IllegalArgumentException();
		}

		// Once initialized, later calls return true without reconnecting, even if a different
		// sourceInfo is passed.
		if (this.initialized.get()) {
			return true;
		}

		// try to connect the filled tilesource info
		TileSource tilesource = this.connectTileSource(sourceInfo);
		// A failed connect leaves the cache uninitialized, so every guarded method keeps throwing.
		if (tilesource == null) {
			logger.debug("fail open tilesource " + sourceInfo.toString());
			return false;
		}

		this.tilesource = tilesource;
		this.tilesourceInfo = sourceInfo;

		// Set only after both fields are assigned, so a true flag means tilesource and
		// tilesourceInfo are present.
		this.initialized.set(true);

		return true;
	}

	protected TileSource<T> connectTileSource(T sourceInfo) {
		// Passes this cache along with the info; dispose later passes the same cache to remove.
		// Subclasses may override this to connect differently.
		return sourceContainer.get(sourceInfo, this);
	}

	protected void insureInited() {
		if (!this.initialized.get()) {
			throw new IllegalArgumentException("DefaultTileCache is  not initialized");
		}
	}

	public void dispose() {
		if (this.tilesource != null) {
			sourceContainer.remove(this.tilesource, this);
		}
	}

	public void clear(String mapName, Rectangle2D bounds) {
		insureInited();

		if (!isAvailable()) {
			return;
		}
		TilesetInfo[] tilesetInfos = getTilesetInfos(mapName);
		// Null here means the source is disconnected or reported no tilesets; an empty array
		// simply skips the loop.
		if (tilesetInfos == null) {
			return;
		}

		for (TilesetInfo tilesetInfo : tilesetInfos) {
			// Each info's metadata is looked up again without creating a tileset, and only tiles
			// within bounds are cleared.
			this.tilesource.getTileset(tilesetInfo.metaData, false).clear(bounds);
		}
	}

	public void clearAll(String mapName) {
		insureInited();

		if (!isAvailable()) {
			return;
		}

		TilesetInfo[] tilesetInfos = getTilesetInfos(mapName);
		if (tilesetInfos == null) {
			return;
		}

		for (TilesetInfo tilesetInfo : tilesetInfos) {
			// Same walk as clear, but it wipes every tile of each matching tileset.
			this.tilesource.getTileset(tilesetInfo.metaData, false).deleteAll();
		}

	}

	public TilesetInfo[] getTilesetInfos(String mapName) {
		return getTilesetInfos(mapName, this.tilesource);
	}

	public TilesetInfo[] getTilesetInfos(final String mapName, TileSource<T> tilesource) {
		insureInited();

		if (!isAvailable(tilesource)) {
			return null;
		}

		Tileset[] tilesets = tilesource.getTilesets();
		if (tilesets == null) {
			return null;
		}
		final List<TilesetInfo> infos = new ArrayList<TilesetInfo>();
		IterableUtil.iterate(tilesets, new IterableUtil.Visitor<Tileset>() {
			@Override
			public boolean visit(Tileset o) {
				MetaData meta = o.getMetaData();
				if (meta == null) {
					return false;
				}
				List versions = o.getVersions();

				// The copy carries the requested map name and a derived tileset id, so the
				// tileset's own metadata is not altered just to compute that id.
				MetaData cMeta = meta.copy();
				cMeta.mapName = mapName;
				// The name is blanked before getTilesetId is called, so the id is computed with an
				// empty tileset name rather than whatever the copy inherited.
				cMeta.tilesetName = "";
				// 矢量瓦片的地图名称既可与mapName匹配，也可与瓦片集标识匹配
				cMeta.tilesetName = cMeta.getTilesetId();
				// MVT metadata is tested first and may match either the requested map name or the
				// derived id, so such tilesets never fall through to the plain map-name test
				// below.
				if (meta != null && (meta instanceof MVTTileMetaData)
						&& ((MVTTileMetaData) meta).mapName != null) {
					if (((MVTTileMetaData) meta).mapName.equals(mapName)
							|| ((MVTTileMetaData) meta).mapName.equals(cMeta.tilesetName)) {
						// Fills a blank tileset name on the tileset's own metadata with the
						// derived id, so the returned info carries a usable name.
						if (StringUtils.isBlank(meta.tilesetName)) {
							meta.tilesetName = cMeta.tilesetName;
						}
						TilesetInfo info = new TilesetInfo(o.getName(), meta, versions);
						infos.add(info);
					}
				} else if (meta != null && (meta instanceof MapMetaData)
						&& ((MapMetaData) meta).mapName != null) {
					if (((MapMetaData) meta).mapName.equals(mapName)) {
						TilesetInfo info = new TilesetInfo(o.getName(), meta, versions);
						infos.add(info);
					}
				}
				return false;
			}
		});
		// The array may be empty when no tileset matches.
		return infos.toArray(new TilesetInfo[infos.size()]);
	}

	public boolean isAvailable() {
		return this.tilesource != null ? this.tilesource.isConnected() : false;
	}

	public boolean isAvailable(TileSource<T> tilesource) {
		return tilesource != null ? tilesource.isConnected() : false;
	}
}
