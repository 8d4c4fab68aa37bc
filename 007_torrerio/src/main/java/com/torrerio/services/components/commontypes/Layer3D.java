/*
 * Describes a three-dimensional layer. It adds to Layer the render, edit, cache, data-source and
 * visibility-range settings, along with a 3D layer kind. Its copy constructor runs Layer's
 * no-argument constructor and then copies each field by hand, instead of going through Layer's
 * copy constructor. equals and hashCode replace Layer's versions entirely: they require the exact
 * same class and compare a fixed list of fields declared here or inherited, leaving out the
 * sub-layer collection and the field list. Subclasses call super.equals from their own equals and
 * add their fields on top.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维图层信息类
 */
public class Layer3D extends Layer {
	private static final ResourceManager resource = ResourceManager
			.getCommontypesResource();
	private static final long serialVersionUID = 9033049114214913058L;

	/**
	 * 是否总是渲染
	 */
	public boolean alwaysRender;

	/**
	 * 缓存密码,在读取缓存时使用。
	 */
	public String cachePassword;

	/**
	 * 配置缓存文件地址
	 */
	public String dataConfigPath;

	/**
	 * 数据集名称
	 */
	public String dataName;

	/**
	 * 是否可编辑
	 */
	public boolean editable;

	/**
	 * 是否含有本地缓存的标志
	 */
	public boolean hasLocalCache;

	/**
	 * 是否是webSource类型
	 */
	public boolean isWebDatasource;

	/**
	 * 扩展xml
	 */
	public String extendXML;

	/**
	 * 父图层名称
	 */
	public String parentLayerName;

	/**
	 * 最大可见高度
	 */
	public double maxVisibleAltitude;

	/**
	 * 最小可见高度
	 */
	public double minVisibleAltitude;

	/**
	 * 动态更新缓存
	 */
	public boolean isDynamicUpdateEnabled;

	/**
	 * 层级，默认为 -1
	 */
	public int level = -1;

    /**
     * 是否使用旧版的缓存方式
     */
	public boolean oldCache;

	/**
	 * 是否使用二维缓存
	 */
	public boolean useTwoDimenCache;

	/**
	 * 图层类型
	 */
	public Layer3DType layer3DType;

	/**
	 * A plain double that the copy constructor copies and that both equals and hashCode include.
	 */
	public double visibleDistance;

	/**
	 * Implicitly runs Layer(), so a new 3D layer starts with an empty sub-layer collection,
	 * visible set to true and level -1.
	 */
	public Layer3D() {
	}

	/**
	 * 拷贝构造函数，创建一个指定 Layer3D 类的副本
	 * 
	 * @param layer3D
	 *            指定要拷贝 Layer3D
	 */
	public Layer3D(Layer3D layer3D) {
		// This is Layer's no-argument constructor. It allocates an empty sub-layer collection,
		// which the subLayers assignment below then replaces.
		super();
		if (layer3D == null) {
			throw new IllegalArgumentException(resource.getMessage(
					"constructor.argument.null", Layer3D.class.getName()));
		}
		this.layer3DType = layer3D.layer3DType;
		this.queryable = layer3D.queryable;
		this.type = layer3D.type;
		this.fields = layer3D.fields;
		// A null source collection stays null; otherwise a new LayerCollection is built from it.
		// fields, assigned just above, is shared with the source instead.
		this.subLayers = layer3D.subLayers == null ? null : new LayerCollection(layer3D.subLayers);
		this.maxVisibleAltitude = layer3D.maxVisibleAltitude;
		this.minVisibleAltitude = layer3D.minVisibleAltitude;
		this.alwaysRender = layer3D.alwaysRender;
		this.editable = layer3D.editable;
		this.visibleDistance = layer3D.visibleDistance;
		this.visible = layer3D.visible;
		this.name = layer3D.name;
		this.dataName = layer3D.dataName;
		this.caption = layer3D.caption;
		this.description = layer3D.description;
		this.level = layer3D.level;
		this.oldCache = layer3D.oldCache;
		this.dataConfigPath = layer3D.dataConfigPath;
		this.cachePassword = layer3D.cachePassword;
		this.useTwoDimenCache = layer3D.useTwoDimenCache;
		this.isWebDatasource = layer3D.isWebDatasource;
		this.hasLocalCache = layer3D.hasLocalCache;
		this.parentLayerName = layer3D.parentLayerName;
		this.extendXML = layer3D.extendXML;
		this.isDynamicUpdateEnabled = layer3D.isDynamicUpdateEnabled;
		// When the source bounds are null nothing is assigned, so bounds keeps its default null.
		if (layer3D.bounds != null) {
			this.bounds = new Rectangle2D(layer3D.bounds);
		}
	}

	@Override
	public Layer3D copy() {
		return new Layer3D(this);
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (object == this) {
			return true;
		}

		// An exact class comparison, so a Layer3D never equals an instance of a subclass, and the
		// reverse check fails the same way.
		if (object.getClass() != this.getClass()) {
			return false;
		}

		Layer3D rhs = (Layer3D) object;

		// Unlike Layer.equals, this neither calls the doEquals hook nor compares subLayers or
		// fields, so two 3D layers that differ only there are equal.
		return new EqualsBuilder().append(this.alwaysRender, rhs.alwaysRender)
				.append(this.editable, rhs.editable)
				.append(this.level, rhs.level)
				.append(this.maxVisibleAltitude, rhs.maxVisibleAltitude)
				.append(this.minVisibleAltitude, rhs.minVisibleAltitude)
				.append(this.queryable, rhs.queryable)
				.append(this.visible, rhs.visible)
				.append(this.bounds, rhs.bounds)
				.append(this.caption, rhs.caption)
				.append(this.dataName, rhs.dataName)
				.append(this.description, rhs.description)
				.append(this.name, rhs.name)
				.append(this.visibleDistance, rhs.visibleDistance)
				.append(this.layer3DType, rhs.layer3DType)
				.append(this.type, rhs.type)
				.append(this.oldCache, rhs.oldCache)
				.append(this.dataConfigPath, rhs.dataConfigPath)
				.append(this.cachePassword, rhs.cachePassword)
				.append(this.useTwoDimenCache, rhs.useTwoDimenCache)
				.append(this.isWebDatasource,rhs.isWebDatasource)
				.append(this.hasLocalCache,rhs.hasLocalCache)
				.append(this.parentLayerName,rhs.parentLayerName)
				.append(this.extendXML,rhs.extendXML)
				.append(this.isDynamicUpdateEnabled,rhs.isDynamicUpdateEnabled)
				.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1011, 1013)
				.append(this.alwaysRender).append(this.editable)
				.append(this.level).append(this.maxVisibleAltitude)
				.append(this.minVisibleAltitude).append(this.queryable)
				.append(this.visible).append(this.visibleDistance)
				.append(this.bounds).append(this.caption).append(this.dataName)
				.append(this.description).append(this.name)
				.append(this.oldCache).append(this.dataConfigPath)
				.append(this.cachePassword).append(this.useTwoDimenCache)
				.append(this.isWebDatasource).append(this.hasLocalCache)
				.append(this.parentLayerName).append(this.isDynamicUpdateEnabled)
				.append(this.extendXML);
		// As in Layer, enum names are hashed and null enums are skipped. Every field hashed here
		// is also compared in equals, so equal layers hash alike.
		if (this.type != null) {
			builder.append(this.type.name());
		}
		if (this.layer3DType != null) {
			builder.append(this.layer3DType.name());
		}
		return builder.toHashCode();
	}

}
