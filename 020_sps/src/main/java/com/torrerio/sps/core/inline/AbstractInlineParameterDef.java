/*
 * Base for type definitions whose member list is built lazily on first use: getMembers and
 * getMember call ensureMembers, which creates the list and lets the subclass fill it through
 * initMembers.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IDataProperty;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractInlineParameterDef<T> implements InlineParameterDef<T> {
	protected List<InlineParameterMember> members;

	@Override
	public final InlineParameterMember<?>[] getMembers() {
		ensureMembers();
		return members.toArray(new InlineParameterMember[0]);
	}

	protected abstract void initMembers();

	/**
	 * Synchronized so initMembers runs only once; the list is assigned before initMembers because
	 * subclasses add to it directly.
	 */
	private synchronized void ensureMembers() {
		if (members == null) {
			members = new ArrayList<>();
			initMembers();
		}
	}

	@Override
	public final InlineParameterMember<?> getMember(String member) {
		ensureMembers();
		// Linear search; the first member whose name matches is returned, and null if none
		// matches.
		for (InlineParameterMember<?> inlineParameterMember : members) {
			if (StringUtils.stringEquals(inlineParameterMember.getName(), member, false)) {
				return inlineParameterMember;
			}
		}
		return null;
	}

	@Override
	public Class<? extends IDataProperty> getPropertyType() {
		// Null makes InlineParameterFactory register the subclass as the default definition for
		// its type.
		return null;
	}

	protected <K> InlineParameterDef<K> createDef(Class<K> clsType) {
		return InlineParameterFactory.instance().create(clsType);
	}
}
