/*
 * Holds the name, an optional title and description, and the type definition of a parameter role;
 * title and description fall back to the name.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.iobjects.common.utils.StringUtils;

public abstract class AbstractInlineParameterRole<T> implements InlineParameterRole<T> {
	private String name;
	private String title;
	private String description;
	private InlineParameterDef<T> inlineParameterDef;

	public AbstractInlineParameterRole(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTitle() {
		// A null or empty title yields the name; getDescription falls back to the name in the same
		// way.
		return StringUtils.isNotNullOrEmpty(title) ? title : name;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDescription() {
		return StringUtils.isNotNullOrEmpty(description) ? description : name;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public InlineParameterDef<T> getInlineParameterDef() {
		return inlineParameterDef;
	}

	@Override
	public void setInlineParameterDef(InlineParameterDef<T> inlineParameterDef) {
		this.inlineParameterDef = inlineParameterDef;
	}
}
