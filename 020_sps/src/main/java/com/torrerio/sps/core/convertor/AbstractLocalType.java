/*
 * Base for language-type descriptors that stores one fixed context string, so subclasses only
 * supply their type name.
 */
package com.torrerio.sps.core.convertor;

/**
 * LocalType基类
 */
public abstract class AbstractLocalType implements LocalType {
	private final String context;

	public AbstractLocalType() {
		// With no argument, the context is set to this placeholder text.
		this("Just Template.");
	}

	public AbstractLocalType(String context) {
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrerio.sps.core.convertor.LocalType#getContext()
	 */
	@Override
	public String getContext() {
		return context;
	}
}
