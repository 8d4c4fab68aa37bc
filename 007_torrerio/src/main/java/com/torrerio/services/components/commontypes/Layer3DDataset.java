/*
 * Describes a 3D layer backed by a dataset. It adds the dataset info, a display filter, a style
 * setting, a 3D theme, a pre-cache path and an OSGB-cache flag. The copy constructor lets Layer3D
 * copy the inherited state and then copies each object field here through its copy constructor or
 * copy method. equals requires Layer3D's equality plus these six fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维数据集图层信息类
 */
public class Layer3DDataset extends Layer3D {
	private static final long serialVersionUID = -7157921977929787506L;

	/**
	 * 三维图层对应的数据集信息
	 */
	public DatasetInfo dataset;

	/**
	 * 是否生成OSGB缓存的标志
	 */
	public boolean isBuildOSGBCache;

	/**
	 * 三维要素图层过滤信息
	 */
	public QueryParameter displayFilter;

	/**
	 * 预切缓存路径
	 */
	public String preCachePath;

	/**
	 * 三维图层风格属性
	 */
	public Layer3DSetting layer3DSetting;

	/**
	 * 三维专题图
	 */
	public Theme3D theme;

	/**
	 * 构造函数
	 */
	public Layer3DDataset() {
		super();
	}

	/**
	 * 拷贝构造函数，创建一个指定的 Layer3DDataset 的副本。它引用的对象是深拷贝。
	 * 
	 * @param tempLayer3D
	 *            指定要拷贝的 Layer3DDataset 对象。
	 */
	public Layer3DDataset(Layer3DDataset tempLayer3D) {
		// Layer3D's constructor rejects a null source with IllegalArgumentException before any
		// field below is read.
		super(tempLayer3D);
		// Each reference field is copied only when present; a null in the source leaves the field
		// null in the copy.
		if (tempLayer3D.displayFilter != null) {
		    this.displayFilter = new QueryParameter(tempLayer3D.displayFilter);
		}
		if (tempLayer3D.layer3DSetting != null) {
		    this.layer3DSetting = tempLayer3D.layer3DSetting.copy();
		}
		if (tempLayer3D.theme != null) {
		    this.theme = tempLayer3D.theme.copy();
		}
		if (tempLayer3D.dataset == null) {
			this.dataset = null;
		} else {
			this.dataset = tempLayer3D.dataset.copy();
		}
		this.preCachePath = tempLayer3D.preCachePath;
		this.isBuildOSGBCache = tempLayer3D.isBuildOSGBCache;
	}

	@Override
	public final Layer3DDataset copy() {
		return new Layer3DDataset(this);
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (object == this) {
			return true;
		}

		if (object.getClass() != getClass()) {
			return false;
		}

		Layer3DDataset rhs = (Layer3DDataset) object;

		// super.equals does its own exact class check, which passes because both objects already
		// share a class at this point.
		return new EqualsBuilder().appendSuper(super.equals(rhs))
				.append(this.displayFilter, rhs.displayFilter)
				.append(this.theme, rhs.theme)
				.append(this.layer3DSetting, rhs.layer3DSetting)
				.append(this.dataset, rhs.dataset)
				.append(this.preCachePath, rhs.preCachePath)
				.append(this.isBuildOSGBCache, rhs.isBuildOSGBCache)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Only the six fields declared here are hashed. Objects that are equal under equals also
		// match on these, so the hashes stay consistent.
		return new HashCodeBuilder(1013, 1015)
				.append(this.displayFilter).append(this.theme)
				.append(this.layer3DSetting).append(this.dataset)
				.append(this.preCachePath).append(this.isBuildOSGBCache)
				.toHashCode();
	}
}
