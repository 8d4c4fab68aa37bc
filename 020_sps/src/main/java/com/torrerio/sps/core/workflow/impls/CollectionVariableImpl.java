/*
 * Variable for a collection whose elements are member variables, each created from the
 * collection's item definition and attached to this variable under the member name
 * collection_item. Variables arriving through inherit, addAll or a patcher go through mergeMember:
 * a matching member inherits from the incoming variable, and otherwise a new member is created.
 * inherit and addAll then remove members that did not come out of that merge, while update only
 * adds or merges. A companion size variable reports the member count.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.workflow.AbstractVariable;
import com.torrerio.sps.core.workflow.ICollectionVariable;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class CollectionVariableImpl<T> extends AbstractVariable<T> implements ICollectionVariable<T> {

	/**
	 * The only collection name locateMember accepts, and the member name each new member is given
	 * through setParentAndMember.
	 */
	public static final String MEMBER_COLLECTION_ITEM = "collection_item";

	/**
	 * Holds the type reported by the collection definition, read once in the constructor.
	 */
	private final Class<T> componentType;
	/**
	 * Kept with its collection type so the item definition can be read without casting the
	 * definition held by the superclass.
	 */
	private final ICollectionDataDefinition<T> dataDefinition2;
	private final List<IVariable<T>> members;
	private final IVariable<Integer> sizeVariable;

	public CollectionVariableImpl(String variableName, ICollectionDataDefinition<T> dataDefinition) {
		this(variableName, dataDefinition, null);
	}

	public CollectionVariableImpl(String variableName, ICollectionDataDefinition<T> dataDefinition,
			IReference<T> defaultReference) {
		super(variableName, dataDefinition, defaultReference);

		this.dataDefinition2 = dataDefinition;
		this.componentType = dataDefinition.getType();
		this.members = new ArrayList<>();
		this.sizeVariable = new SimpleVariable<>("collectionSize", Integer.class);
		// The reference reads members live, so the size value follows later merges and clears
		// without being reset.
		this.sizeVariable.setReference(new IReference<Integer>() {

			@Override
			public boolean isValueReady() {
				// An empty collection is never ready, even though getRefValue would report 0.
				if (members.size() == 0) {
					return false;
				}

				if (members.stream().allMatch(m -> m.getReference().isValueReady())) {
					return true;
				}

				return false;
			}

			@Override
			public Integer getRefValue() {
				return getCollectionSize();
			}

			public Integer getCollectionSize() {
				return CollectionVariableImpl.this.members.size();
			}
		});
	}

	public Class<T> getComponentType() {
		return componentType;
	}

	@Override
	public IVariable<?> locateMember(String collectionName, String ownerId, String variableName) {
		if (StringUtils.stringEquals(MEMBER_COLLECTION_ITEM, collectionName, false)) {
			for (IVariable<T> member : members) {
				// Both the owner id and the variable name must match; the first match in member
				// order is returned.
				if (isSameOwner(member, ownerId) && StringUtils.stringEquals(member.getVariableName(), variableName, false)) {
					return member;
				}
			}
		}

		return null;
	}

	@Override
	public IVariablePatcher<T> newPatcher() {
		return new CollectionPatcher<>(this);
	}

	@Override
	public void update(IVariablePatcher<T> patcher) {
		// Patchers of any other type are ignored without error.
		if (!(patcher instanceof CollectionPatcher)) {
			return;
		}

		CollectionPatcher<T> collectionPatcher = (CollectionPatcher<T>) patcher;

		// Merging before the base patcher is applied means members added by this patcher also
		// receive the shared change.
		Stream.of(collectionPatcher.getVariables()).forEach(this::mergeMember);
		Optional.ofNullable(collectionPatcher.getBasePatcher())
				.ifPresent(basePatcher -> members.forEach(m -> m.update(basePatcher)));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void inherit(IVariable<T> other) {
		Set<IVariable<T>> validMembers = new HashSet<>();
		if (other instanceof ICollectionVariable) {
			ICollectionVariable<T> otherCollection = ICollectionVariable.class.cast(other);

			// Each member of the other collection is merged; null results are left out of the
			// valid set.
			Stream.of(otherCollection.getVariables()).map(this::mergeMember).filter(Objects::nonNull)
					.forEach(validMembers::add);
		} else {
			// A non-collection variable counts as one incoming member; a null other puts null in
			// the set, so retainMembers then removes every member.
			validMembers.add(this.mergeMember(other));
		}

		// Members that did not come out of this merge are removed, so afterwards the members match
		// the incoming set.
		retainMembers(validMembers);
	}

	private void retainMembers(Collection<IVariable<T>> validMembers) {
		// Walking backwards keeps the indices still to be visited valid while members are removed.
		for (int i = members.size() - 1; i >= 0; i--) {
			IVariable<T> m = members.get(i);
			if (!validMembers.contains(m)) {
				members.remove(m);
			}
		}
	}

	@Override
	public void addAll(List<IVariable<T>> variables) {
		// A null or empty list returns before retainMembers, so existing members are kept, unlike
		// a call to inherit.
		if (variables == null || variables.isEmpty()) {
			return;
		}

		Set<IVariable<T>> validMembers = new HashSet<>();
		variables.stream().filter(Objects::nonNull).map(this::mergeMember).filter(Objects::nonNull)
				.forEach(validMembers::add);
		retainMembers(validMembers);
	}

	private IVariable<T> mergeMember(IVariable<T> other) {
		if (other == null) {
			return null;
		}

		// A variable that is already a member is kept as is.
		if (members.contains(other)) {
			return other;
		}

		// 在已有的成员中查找能够继承的变量
		for (IVariable<T> variable : members) {
			// The first member for which isSame holds inherits the incoming state and is reused in
			// place of a new member.
			if (isSame(variable, other)) {
				variable.inherit(other);
				return variable;
			}
		}

		IVariable<T> newItem = ProcessManager.getVariableFactoryManager().createVariable(other.getVariableName(),
				dataDefinition2.getItemDefinition());
		// The owner is copied before inherit and the parent link is set afterwards, so
		// locateMember finds the new member under collection_item with the incoming owner.
		newItem.setOwner(other.getOwner());
		newItem.inherit(other);
		newItem.setParentAndMember(this, MEMBER_COLLECTION_ITEM);
		members.add(newItem);
		return newItem;
	}

	@Override
	public void setValue(T value) {
		// Values live in the members, so a value for the whole collection cannot be set directly.
		throw new UnsupportedOperationException();
	}

	@Override
	public ICollectionValueProvider<T> getValueProvider() {
		// Returns null when there is no reference; otherwise each call returns a new provider that
		// reads the members live.
		if (getReference() == null || !(getDataDefinition() instanceof ICollectionDataDefinition<?>)) {
			return null;
		}

		return new CollectionVariableReferenceValueProvider<>(dataDefinition2, this);
	}

	@Override
	public IVariable<Integer> size() {
		return sizeVariable;
	}

	@SuppressWarnings("unchecked")
	@Override
	public IVariable<T>[] getVariables() {
		return members.toArray(new IVariable[0]);
	}

	public IVariable<T> getItem(int index) {
		// Out-of-range indices return null rather than throwing.
		if (index < 0 || index >= members.size()) {
			return null;
		}

		return members.get(index);
	}

	@Override
	public void clear() {
		this.members.clear();
	}
}
