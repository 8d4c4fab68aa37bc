package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * 该类类表示 XML 规范中定义的 API 函数： Touches，其 2 个参数分为别 PropertyName 与 GeometryExpression 的组合对象。 
 * Touches 是一个特定实现的 SpatialFilter 类，可以与其它类似的类进行逻辑组合，进行过滤操作。
 *
 */
public class Touches extends SpatialFilter {

	private static final long serialVersionUID = -7462223629239153052L;

	/**
	 * 构造一个 Touches 实例。
	 * 
	 * @param propertyName
	 *            类型为 PropertyName
	 * @param geometry
	 *            类型为 GeometryExpression。
	 */
	public Touches(PropertyName propertyName,
			GeometryExpression geometry) {
		// A null or non-PropertyName propertyName throws IllegalArgumentException from
		// SpatialFilter.setSubExpression.
		super("Touches", propertyName, geometry);
	}

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitTouches(this);
    }

	public Touches(PropertyName propertyName, Geometry geometry)
			throws OGCException {
		// Both arguments are checked for null, which throws OGCException. The geometry is then
		// wrapped in a new GeometryExpression.
		super(propertyName,geometry);
	}

	/** 构造一个 Touches 实例。 */
	public Touches() {
		super("Touches", 2);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.Touches;
	}

}
