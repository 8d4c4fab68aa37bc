package com.torrerio.services.components;

import com.torrerio.services.components.spi.Property;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.Tool;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *  提供地图服务时的配置信息。
 */
public class MapConfig implements Serializable {
	/**
	 * Changing this value breaks deserialization of previously stored instances.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 输出路径
	 */
	private String outputPath;
	/**
	 * 输出路径对应的访问地址
	 */
	private String outputSite;
	/**
	 * 已废弃
	 */
	@SuppressWarnings("DeprecatedIsStillUsed") @Deprecated
	private String logLevel;

	/**
	 * 是否使用cache
	 */
	private boolean useCache;

	/**
	 * 已废弃
	 */
	@SuppressWarnings({"DeprecatedIsStillUsed", "unused"}) @Deprecated
	private transient boolean clip;
	/**
	 * 切图缓存的配置信息
	 */
	private TileSourceInfo tileCacheConfig;

	/**
	 * UTFGrid缓存配置
	 */
	private TileSourceInfo utfGridCacheConfig;

	/**
	 * 矢量缓存配置
	 */
	private TileSourceInfo vectorTileCacheConfig;

	/**
	 * 是否使用UTFGird缓存
	 */
	private boolean useUTFGridCache;

	/**
	 * 是否使用矢量切片
	 */
	private boolean useVectorTileCache;

	/**
	 * 缓存配置
	 */
	private CacheConfig[] cacheConfigs;

	/**
	 *缓存失效时间
	 */
	private long expired = 0;

	/**
	 * 是否为只读缓存
	 */
	private boolean cacheReadOnly = false;

	/**
	 * 瓦片缓存更新配置
	 */
	private CacheUpdateConfig tileCacheUpdateConfig;
	/**
	 * 矢量瓦片缓存更新配置
	 */
	private CacheUpdateConfig vectorTileCacheUpdateConfig;

	/**
	 * 是否禁用缓存重采样
	 */
	private boolean cacheResamplingDisabled;

	@Property(propertyName = "outputPath")
	public String getOutputPath() {
		return outputPath;
	}


	/**
	 * Defaults to 0. This class does not fix the unit.
	 */
	public long getExpired() {
		return expired;
	}

	/**
	 * Returns void, unlike the chainable setters, so it cannot be used in a builder chain.
	 */
	public void setExpired(long expired) {
		this.expired = expired;
	}

	@Property(propertyName = "outputSite")
	public String getOutputSite() {
		return outputSite;
	}

	/**
	 *
	 * @param path 输出路径
	 * @return MapConfig
	 */
	public MapConfig setOutputPath(String path) {
		// Stores whatever Tool.getOutputPath returns, so getOutputPath may not give back the
		// string passed in.
		this.outputPath = Tool.getOutputPath(path);
		return this;
	}

	/**
	 * Set the output site.
	 *
	 * @param site Output site
	 * @return MapConfig
	 */
	public MapConfig setOutputSite(String site) {
		this.outputSite = site;
		return this;
	}


	/**
	 * @deprecated 已废弃
	 * @return the log level.
	 */
	@SuppressWarnings("DeprecatedIsStillUsed") @Deprecated
	public String getLogLevel() {
		return logLevel;
	}


	/**
	 *  @deprecated 已废弃
	 * @param level Destination log level
	 * @return MapConfig
	 */
	@SuppressWarnings("DeprecatedIsStillUsed") @Deprecated
	public MapConfig setLogLevel(String level) {
		// The deprecated level still takes part in equals and hashCode.
		this.logLevel = level;
		return this;
	}

	/**
	 * Check if the map cache is enabled.
	 *
	 * @return Cache enabled
	 */
	public boolean isUseCache() {
		return useCache;
	}


	/**
	 * 是否禁用缓存重采样
	 *
	 * @return 是否禁用重采样
	 */

	public boolean isCacheResamplingDisabled() {
		return cacheResamplingDisabled;
	}

	/**
	 * 设置是否禁用缓存重采样
	 *
	 * @param disabled 是否禁用重采样
	 */
	public void setCacheResamplingDisabled(boolean disabled) {
		this.cacheResamplingDisabled = disabled;
	}

	/**
	 *  设置缓存是否启用
	 *
	 * @param enabled boolean
	 * @return MapConfig
	 */
	public MapConfig setUseCache(boolean enabled) {
		this.useCache = enabled;
		return this;
	}

	/**
	 *  Get the config of tile cache.
	 *
	 * @return 切图缓存配置
	 */
	public TileSourceInfo getTileCacheConfig() {
		return tileCacheConfig;
	}

	/**
	 *  Set tile cache config
	 *
   * @return MapConfig
	 */
	public MapConfig setTileCacheConfig(TileSourceInfo tileCacheConfig) {
		this.tileCacheConfig = tileCacheConfig;
		return this;
	}

	/**
	 *  Get the config of utfgrid cache.
	 *
	 * @return UTFGrid缓存配置
	 */
	public TileSourceInfo getUtfGridCacheConfig() {
		return utfGridCacheConfig;
	}

	/**
	 *  Set utf_grid cache config
	 *
   * @return MapConfig
	 */
	public MapConfig setUtfGridCacheConfig(TileSourceInfo utfGridCacheConfig) {
		this.utfGridCacheConfig = utfGridCacheConfig;
		return this;
	}

	/**
	 * Get the config of vector tile cache.
	 *
	 * @return 矢量瓦片缓存配置
	 */
	public TileSourceInfo getVectorTileCacheConfig() {
		return vectorTileCacheConfig;
	}

	/**
	 * Set vector tile cache config
	 *
	 * @return MapConfig
	 */
	public MapConfig setVectorTileCacheConfig(TileSourceInfo vectorTileCacheConfig) {
		this.vectorTileCacheConfig = vectorTileCacheConfig;
		return this;
	}

	/**
	 * Get the cache configs.
	 *
	 * @return cache configs.
	 */
	public CacheConfig[] getCacheConfigs() {
		// Returns the stored array itself, not a copy.
		return cacheConfigs;
	}

	/**
	 *  Set cache configs, copying the given array
	 *
	 * @param cacheConfigs cache configs
	 * @return MapConfig
	 */
	public MapConfig setCacheConfigs(CacheConfig[] cacheConfigs) {
		// Copying keeps later changes to the caller's array out of this config. A null argument
		// leaves the current value unchanged.
		if (cacheConfigs != null) {
			this.cacheConfigs = new CacheConfig[cacheConfigs.length];
			System.arraycopy(cacheConfigs, 0, this.cacheConfigs, 0, cacheConfigs.length);
		}
		return this;
	}

	/**
	 * @deprecated 已废弃
	 * @return 是否裁减
	 */
	@SuppressWarnings("DeprecatedIsStillUsed") @Deprecated
	public boolean isClip() {
		return clip;
	}

	/**
	 * @deprecated 已废弃
	 *
	 * @param clip 是否裁减
	 * @return MapConfig
	 */
	@SuppressWarnings("DeprecatedIsStillUsed") @Deprecated
	public MapConfig setClip(boolean clip) {
		// clip is transient and left out of equals and hashCode. It is therefore lost on
		// serialization and never affects comparison.
		this.clip = clip;

		// 设置裁剪时同时启用缓存
		setUseCache(true);
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MapConfig)) {
			return false;
		}
		MapConfig that = (MapConfig) obj;
		// EqualsBuilder compares cacheConfigs element by element. clip is not compared.
		EqualsBuilder builder = new EqualsBuilder()
				.append(this.cacheConfigs, that.cacheConfigs)
				.append(this.tileCacheConfig, that.tileCacheConfig)
				.append(this.utfGridCacheConfig, that.utfGridCacheConfig)
				.append(this.vectorTileCacheConfig, that.vectorTileCacheConfig)
				.append(this.outputPath, that.outputPath)
				.append(this.outputSite, that.outputSite)
				.append(this.logLevel, that.logLevel)
				.append(this.useCache, that.useCache)
				.append(this.cacheResamplingDisabled, that.cacheResamplingDisabled)
				.append(this.useUTFGridCache, that.useUTFGridCache)
				.append(this.useVectorTileCache, that.useVectorTileCache)
				.append(this.expired, that.expired)
				.append(this.cacheReadOnly, that.cacheReadOnly)
				.append(this.tileCacheUpdateConfig, that.tileCacheUpdateConfig)
				.append(this.vectorTileCacheUpdateConfig, that.vectorTileCacheUpdateConfig)
				;

		return builder.isEquals();
	}

	/**
	 * Declared final, so subclasses cannot change hashing. It appends the same fields as equals;
	 * the different order does not break consistency.
	 */
	@Override
	public final int hashCode() {
		// HashCodeBuilder requires both seeds to be odd.
		HashCodeBuilder builder = new HashCodeBuilder(101, 103)
				.append(this.cacheConfigs)
				.append(this.tileCacheConfig)
				.append(this.utfGridCacheConfig)
				.append(this.vectorTileCacheConfig)
				.append(this.outputPath)
				.append(this.cacheResamplingDisabled)
				.append(this.outputSite)
				.append(this.logLevel)
				.append(this.useCache)
				.append(this.useVectorTileCache)
				.append(this.useUTFGridCache)
				.append(this.expired)
				.append(this.cacheReadOnly)
				.append(this.tileCacheUpdateConfig)
				.append(this.vectorTileCacheUpdateConfig);
		return builder.toHashCode();
	}


	/**
	 * 是否为只读缓存
	 * @return 是否只读
	 */
	public boolean isCacheReadOnly() {
		return cacheReadOnly;
	}

	/**
	 * 设置是否为只读缓存
	 *
	 * @param cacheReadOnly 是否只读
	 *
	 * @return MapConfig
	 */
	public MapConfig setCacheReadOnly(boolean cacheReadOnly) {
		this.cacheReadOnly = cacheReadOnly;
		return this;
	}

	public boolean isUseVectorTileCache() {
		return useVectorTileCache;
	}

	/**
	 * 是否使用矢量缓存
	 *
	 * @param useVectorTileCache true使用矢量瓦片缓存,false不使用
	 */
	public void setUseVectorTileCache(boolean useVectorTileCache) {
		// Returns void like setUseUTFGridCache, so neither can be chained.
		this.useVectorTileCache = useVectorTileCache;
	}

	/**
	 * 是否使用 utfCache
	 *
	 * @return true 使用 false 不使用
	 */
	public boolean isUseUTFGridCache() {
		return useUTFGridCache;
	}

	/**
	 * 是否使用 utfCache
	 *
	 * @param useUTFGridCache true or false
	 */
	public void setUseUTFGridCache(boolean useUTFGridCache) {
		this.useUTFGridCache = useUTFGridCache;
	}

	/**
	 * 设置瓦片缓存更新配置
	 *
	 * @param cacheUpdateConfig 瓦片缓存更新配置
	 * @return MapConfig
	 */
	public MapConfig setTileCacheUpdateConfig(CacheUpdateConfig cacheUpdateConfig) {
		this.tileCacheUpdateConfig = cacheUpdateConfig;
		return this;
	}

	/**
	 * 设置矢量瓦片缓存更新配置
	 *
	 * @param cacheUpdateConfig 矢量瓦片缓存更新配置
	 * @return MapConfig
	 */
	public MapConfig setVectorTileCacheUpdateConfig(CacheUpdateConfig cacheUpdateConfig) {
		this.vectorTileCacheUpdateConfig = cacheUpdateConfig;
		return this;
	}

	public CacheUpdateConfig getTileCacheUpdateConfig() {
		return tileCacheUpdateConfig;
	}

	public CacheUpdateConfig getVectorTileCacheUpdateConfig() {
		return vectorTileCacheUpdateConfig;
	}
}
