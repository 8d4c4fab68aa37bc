package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * 该类类表示 XML 规范中定义的 API 函数：Within，其 2 个参数分为别 PropertyName 与 GeometryExpression 的组合对象。 
 * Within 是一个特定实现的 SpatialFilter 类，
 * 可以与其它类似的类进行逻辑组合，进行过滤操作。
 *
 */

public class Within extends SpatialFilter {

	private static final long serialVersionUID = 8344365618855618053L;

	/**
	 * 构造一个 Within 实例。
	 * 
	 * @param propertyName
	 *            类型为  PropertyName。
	 * @param geometry
	 * 			         类型为 GeometryExpression。
	 */
	public Within(PropertyName propertyName,
			GeometryExpression geometry) {
		
		// Slot 0 accepts only a PropertyName, so a null propertyName fails with
		// IllegalArgumentException. geometry is stored unchecked.
		super("Within",propertyName,geometry);
	}

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitWithin(this);
    }  

	public Within(PropertyName propertyName, Geometry geometry)
			throws OGCException {
		// Null propertyName or geometry throws OGCException before any slot is written. The
		// geometry is then wrapped in a GeometryExpression.
		super(propertyName,geometry);
	}

	/** 构造一个 Within 实例。 */
	public Within() {
		super("Within", 2);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.Within;
	}

}
