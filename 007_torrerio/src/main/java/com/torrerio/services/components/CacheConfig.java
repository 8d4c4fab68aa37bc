/*
 * Map cache settings that pair a map name with its cache scales, with value equality over both
 * fields.
 */
package com.torrerio.services.components;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 地图缓存配置
 */
public class CacheConfig implements Serializable{
	private static final long serialVersionUID = -613139864979356579L;
	
	/**
	 * 底图名称
	 */
	public String mapName;
	
	/**
	 * 缓存比例尺。
	 * 地图服务要处理的缓存地图的比例尺，这些比例尺必须是同一数据源下所有缓存瓦片的比例尺的子集。
	 */
	public double[] scales;
	
	public CacheConfig() {
		
	}
	
	/**
	 * Calling with only a name stores an empty array, while passing an existing array stores that
	 * same array.
	 */
	public CacheConfig(String mapNmae, double ... scales) {
		this.mapName = mapNmae;
		this.scales = scales;
	}
	
	public int hashCode() {
		// Both builder constants are odd, as HashCodeBuilder requires, and the scales array is
		// hashed element by element to match equals.
		return new HashCodeBuilder(1212161513, 1212161515).append(mapName).append(scales).toHashCode();
	}

	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		
		if(!(obj instanceof CacheConfig)) {
			return false;
		}
		
		CacheConfig temp = (CacheConfig)obj;
		// The double arrays are compared element by element, so two separate arrays holding the
		// same scales count as equal.
		return new EqualsBuilder().append(this.mapName, temp.mapName).append(this.scales, temp.scales).isEquals();
	}
}
