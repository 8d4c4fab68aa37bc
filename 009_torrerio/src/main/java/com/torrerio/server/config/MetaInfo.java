/*
 * Groups three lists of TypeDefinition objects and supports deep copying. The copy constructor,
 * which copy delegates to, rebuilds each list element by element, and equals and hashCode cover
 * all three lists.
 */
package com.torrerio.server.config;

import com.torrerio.services.util.CommonResource;
import com.torrerio.services.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MetaInfo {

	public List<TypeDefinition> providerTypeDefinitions;

	public List<TypeDefinition> compoenntTypeDefinitions;

	public List<TypeDefinition> interfaceTypeDefinitions;

	public MetaInfo() {
	}

	/**
	 * The source is checked for null before any of its lists is read.
	 */
	public MetaInfo(MetaInfo metaInfo) {
		Preconditions.ensureNotNull(metaInfo, CommonResource.nullArg("MetaInfo"));
		providerTypeDefinitions = copyTypeDefinitions(metaInfo.providerTypeDefinitions);
		compoenntTypeDefinitions = copyTypeDefinitions(metaInfo.compoenntTypeDefinitions);
		interfaceTypeDefinitions = copyTypeDefinitions(metaInfo.interfaceTypeDefinitions);
	}

	/**
	 * Returns null for a null list and otherwise a new ArrayList sized to the source, which is
	 * empty when the source is empty. Each element is a new TypeDefinition built by its copy
	 * constructor, so the copy shares neither the list nor its element objects with the source.
	 */
	private List<TypeDefinition> copyTypeDefinitions(List<TypeDefinition> typeDefinitions) {
		if (typeDefinitions == null) {
			return null;
		}
		List<TypeDefinition> copyOfTypeDefinitions = new ArrayList<TypeDefinition>(typeDefinitions.size());
		for (TypeDefinition typeDefinition : typeDefinitions) {
      copyOfTypeDefinitions.add(new TypeDefinition(typeDefinition));
		}
		return copyOfTypeDefinitions;
	}

	public MetaInfo copy() {
		return new MetaInfo(this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		MetaInfo metaInfo = (MetaInfo) o;

		// Lists compare through List.equals, which depends on order, so the same definitions in
		// another order make the objects unequal.
		return new EqualsBuilder().append(providerTypeDefinitions, metaInfo.providerTypeDefinitions)
				.append(compoenntTypeDefinitions, metaInfo.compoenntTypeDefinitions)
				.append(interfaceTypeDefinitions, metaInfo.interfaceTypeDefinitions).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(providerTypeDefinitions)
				.append(compoenntTypeDefinitions)
				.append(interfaceTypeDefinitions)
				.toHashCode();
	}
}
