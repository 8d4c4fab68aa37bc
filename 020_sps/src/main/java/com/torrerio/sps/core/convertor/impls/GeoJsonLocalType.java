/*
 * Descriptor whose type is always the GeoJson constant and whose context comes from the base
 * class; it performs no conversion.
 */
package com.torrerio.sps.core.convertor.impls;

import com.torrerio.sps.core.convertor.AbstractLocalType;

/**
 * GeoJson LocalType描述类, 只用于描述用途, 都是通过约定来实现的，不做实质的转换
 */
public class GeoJsonLocalType extends AbstractLocalType {
	public final static String GEO_JSON = "GeoJson";

	/**
	 * Leaves the context at the base class's placeholder text.
	 */
	public GeoJsonLocalType() {
	}

	public GeoJsonLocalType(String context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrerio.sps.core.convertor.LocalType#getType()
	 */
	@Override
	public String getType() {
		return GEO_JSON;
	}
}
