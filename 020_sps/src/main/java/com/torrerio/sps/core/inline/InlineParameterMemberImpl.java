/*
 * Plain member with no behaviour beyond its base; callers set its definition, title and value
 * function.
 */
package com.torrerio.sps.core.inline;

/**
 * 成员方法支持类
 */
public class InlineParameterMemberImpl<T> extends AbstractInlineParameterMember<T>{

	public InlineParameterMemberImpl(String name) {
		super(name);
	}
}
