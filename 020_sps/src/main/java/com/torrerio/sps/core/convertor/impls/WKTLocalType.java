/*
 * Descriptor whose type is always the WKT constant; context handling comes from the base class.
 */
package com.torrerio.sps.core.convertor.impls;

import com.torrerio.sps.core.convertor.AbstractLocalType;

/**
 * Well-Known Text LocalType描述类
 */
public class WKTLocalType extends AbstractLocalType {
	public final static String WKT = "WKT";

	/**
	 * Keeps the base class's placeholder context.
	 */
	public WKTLocalType() {
	}

	public WKTLocalType(String context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrerio.sps.core.convertor.LocalType#getType()
	 */
	@Override
	public String getType() {
		return WKT;
	}

}
