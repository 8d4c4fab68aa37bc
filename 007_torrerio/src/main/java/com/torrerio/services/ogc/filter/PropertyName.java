/*
 * Names the feature property a filter refers to, with an optional namespace, as a leaf expression
 * with zero sub-expressions that visitors reach through accept.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.ResourceManager;

/**
 * 该类类表示 XML 规范中定义的 API 函数： PropertyName， 并定义了 XML 文档中的一个操作数。
 * 该类是一个特定实现的 Filter 类，可与其它类似的类进行组合，进行过滤操作。
 *
 */

public class PropertyName extends Filter {

	private static final long serialVersionUID = 4347456645677945002L;

	// 当属性名
	private String propertyName;

	/**
	 * Stays null unless the two-argument constructor ran; copy relies on this to choose its
	 * constructor.
	 */
	private String namespace;

	/**
	 * The property is stored unchecked, so null is accepted here.
	 */
	public PropertyName(String property) {
		super("PropertyName", 0);
		this.propertyName = property;
	}

	public void accept(AbstractFilterVisitor visitor) throws OGCException {
		visitor.visitPropertyName(this);
	}

	/**
	 * Both arguments must be non-null, checked namespace first, each failure throwing
	 * IllegalArgumentException.
	 */
	public PropertyName(String namespace, String name) {
		if (namespace == null) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage("CommonUtil.checkArgument.null","namespace"));
		}
		if (name == null) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage("CommonUtil.checkArgument.null","name"));
		}

		this.propertyName = name;
		this.namespace = namespace;
	}

	/** 构造一个 PropertyName 实例。 */
	public PropertyName() {
		super("PropertyName", 0);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.PropertyName;
	}

	/**
	 * Returns the stored property name, which is null after the no-argument constructor.
	 */
	@Override
	public String getName() {
		return this.propertyName;
	}

	public String getNamespace() {
		return this.namespace;
	}

	@Override
	public Filter copy() {
		// 没有命名空间时用单参数构造函数，避免双参数构造函数的空值检查抛出异常
		if (namespace == null) {
			return new PropertyName(this.propertyName);
		}
		return new PropertyName(namespace, this.propertyName);
	}
}
