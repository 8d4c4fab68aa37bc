/*
 * Base for layer descriptions: name, caption, description, bounds, field list, sub-layers, type,
 * and the visible and queryable flags. Subclasses supply copy. They may also add to equality and
 * hashing through the doEquals and doHashCode hooks, which equals and hashCode fold in after the
 * shared fields. The copy constructor copies bounds and sub-layers into new objects but shares the
 * field list with the source. toString prints every field by reflection.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 图层信息抽象类, 包括图层的基本属性，根据子类的不同扩展相关的属性。
 * 
 * @see com.torrerio.services.components.commontypes.Layer3D
 */
public abstract class Layer implements Serializable {
	private static final long serialVersionUID = 163781917632912379L;
	private static final ResourceManager resource = ResourceManager
			.getCommontypesResource();

	/**
	 * 图层包围盒
	 */
	public Rectangle2D bounds;

	/**
	 * 图层显示名称
	 * 
	 */
	public String caption;

	/**
	 * 图层描述信息
	 */
	public String description;

	/**
	 * 图层字段信息集合
	 */
	public List<FieldInfo> fields;

	/**
	 * 图层名称
	 * <p>
	 * 图层名称是图层的唯一标识, 不能与其他图层重名; 图层名入参数格式: {图层名} 或 {数据集名} 或 {数据源名}:{图层名}
	 * 或 {数据源名}:{数据集名}此标识是必须的
	 */
	public String name;

	/**
	 * 图层是否可查询
	 */
	public boolean queryable;

	/**
	 * 子图层集合
	 */
	public LayerCollection subLayers;

	/**
	 * 图层类型
	 */
	public LayerType type;

	/**
	 * 图层是否可见
	 * <p>
	 * 图层是否可见标识，如果不可见则在显示列表中不显示；如果可，则在显示列表中可选显示或隐藏；
	 * </p>
	 * 
	 */
	public boolean visible = true;

	public Layer() {
		// A new layer starts with an empty sub-layer collection rather than null. The copy
		// constructor, by contrast, keeps null when the source has none.
		this.subLayers = new LayerCollection();
	}

	/**
	 * 拷贝构造函数，创建一个指定的 Layer 的副本。
	 * 
	 * @param layer
	 *            指定要拷贝的 Layer 对象。
	 */
	public Layer(Layer layer) {
		super();
		if (layer == null) {
			throw new IllegalArgumentException(resource.getMessage(
					"constructor.argument.null", Layer.class.getName()));
		}
		if (layer.bounds == null) {
			this.bounds = null;
		} else {
			this.bounds = new Rectangle2D(layer.bounds);
		}
		this.caption = layer.caption;
		this.description = layer.description;
		this.type = layer.type;
		this.name = layer.name;
		this.queryable = layer.queryable;
		// The same list reference is assigned, so adding to or removing from fields on either
		// layer shows in both.
		this.fields = layer.fields;
		if (layer.subLayers == null) {
			this.subLayers = null;
		} else {
			// The sub-layer collection is rebuilt through LayerCollection's copy constructor
			// instead of being shared.
			this.subLayers = new LayerCollection(layer.subLayers);
		}
		this.visible = layer.visible;
	}

	public abstract Layer copy();

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(47, 49).append(this.name)
				.append(this.caption).append(this.description)
				.append(this.visible).append(this.queryable)
				.append(this.subLayers).append(this.bounds)
				.append(this.fields);
		// The enum's name string is hashed instead of the constant, so the value does not depend
		// on the constant's identity hash. A null type is simply skipped.
		if (this.type != null) {
			builder.append(this.type.name());
		}
		// doHashCode returns 0 unless a subclass overrides it.
		builder.appendSuper(this.doHashCode());
		return builder.toHashCode();
	}

	protected int doHashCode() {
		return 0;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (object == this) {
			return true;
		}

		if (!(object instanceof Layer)) {
			return false;
		}

		Layer rhs = (Layer) object;

		EqualsBuilder builder = new EqualsBuilder().append(this.name, rhs.name)
				.append(this.caption, rhs.caption)
				.append(this.description, rhs.description)
				.append(this.visible, rhs.visible)
				.append(this.queryable, rhs.queryable)
				.append(this.subLayers, rhs.subLayers)
				.append(this.bounds, rhs.bounds).append(this.type, rhs.type)
				.append(this.fields, rhs.fields);
		// Returns early, so the doEquals hook only runs when all the shared fields already match.
		if (!builder.isEquals()) {
			return false;
		}
		// doEquals receives the other object already cast to Layer. The default returns true,
		// which adds no further rule.
		return builder.appendSuper(this.doEquals(rhs)).isEquals();
	}

	protected boolean doEquals(Layer object) {
		return true;
	}

	@Override
	public String toString() {
		// Reflection prints every declared field in short-prefix style, so new fields appear
		// without changes to this method.
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
