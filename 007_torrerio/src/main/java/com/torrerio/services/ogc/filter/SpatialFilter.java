package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.util.ResourceManager;

/**
 * 该类作为几何操作的基类，对应 XML 规范中定义的各种几何操作。
 *
 */

public abstract class SpatialFilter extends Filter {

	private static final long serialVersionUID = 415565704757043346L;

	/**
	 * 构造一个 SpatialFilter 实例。
	 * 
	 * @param name
	 *            名称。
	 * @param filterA
	 *            属性名，类型为 PropertyName。
	 * @param filterB
	 *            几何操作，类型为 GeometryExpression。
	 */
	public SpatialFilter(String name, PropertyName filterA,
			GeometryExpression filterB) {
		// Goes through the final setSubExpression below, so a null or non-PropertyName filterA
		// throws IllegalArgumentException. filterB is not checked.
		super(name, 2);
		setSubExpression(0, filterA);
		setSubExpression(1, filterB);
	}

	/**
	 * 构造一个 SpatialFilter 实例。
	 * 
	 * @param name
	 *            名称。
	 * @param subExpressionCount
	 *            子表达式的个数。
	 */
	public SpatialFilter(String name, int subExpressionCount) {
		super(name, subExpressionCount);
	}

	/**
	 * 空间操作构造函数。
	 * @param propertyName 属性名称。
	 * @param geometry 几何对象。
	 * @throws OGCException
	 */
	protected SpatialFilter(PropertyName propertyName, Geometry geometry) throws OGCException {
		super("", 2);
		// The null checks run before any slot is set, so null arguments raise OGCException rather
		// than the IllegalArgumentException from setSubExpression.
		if (propertyName == null) {
			throw new OGCException(ResourceManager.getCommontypesResource().
					getMessage("CommonUtil.checkArgument.null","propertyName"));
		}
		if (geometry == null) {
			throw new OGCException(ResourceManager.getCommontypesResource()
					.getMessage("CommonUtil.checkArgument.null","geometry"));
		}
		this.setSubExpression(0, propertyName);
		this.setSubExpression(1, new GeometryExpression("", geometry));
	}

	/** 构造一个 SpatialFilter 实例。 */
	public SpatialFilter() {
		super();
	}

	/**
	 * 返回一个几何类型的对象。
	 * 
	 * @return 几何类型的对象，第二个子表达式不是 GeometryExpression 时为 null。
	 */
	public Geometry getGeometry() {
		Geometry geometry = null;
		Filter filter = this.getSubExpression(1);

		if (filter instanceof GeometryExpression) {
			geometry = ((GeometryExpression) filter).geometry;
		}
		return geometry;
	}

	/**
	 * 返回属性名的对象。
	 * 
	 * @return 属性名的对象(PropertyName)。
	 */
	public PropertyName getPropertyName() {
		PropertyName propertyName = null;

		Filter filter = this.getSubExpression(0);
		if (filter instanceof PropertyName) {
			propertyName = (PropertyName) filter;
		}
		return propertyName;
	}

	/**
	 * 空间操作的子表达式只能传递 PropertyName 来表示属性名称。
	 * @param n 子表达式位置（0或1）
	 * @param filter 属性名称：PropertyName
	 */
	public final void setSubExpression(int n, Filter filter) {
		// Only slot 0 is restricted; slot 1 accepts any filter, including null. Because the method
		// is final, this check also applies during subclass construction.
		if (n == 0 && !(filter instanceof PropertyName)) {
			throw new IllegalArgumentException();
		}

		super.setSubExpression(n, filter);
	}

}
