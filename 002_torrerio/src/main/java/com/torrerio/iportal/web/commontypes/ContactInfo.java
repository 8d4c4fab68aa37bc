/*
 * Contact details value object whose equality and hash code both depend on all three fields.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ContactInfo {
    public String contactUser;
    public String contactOrganization;
    public String email;

	/**
	 * The same-class check means a subclass instance never equals a ContactInfo; EqualsBuilder
	 * treats two null fields as equal.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final ContactInfo other = (ContactInfo) o;

		return new EqualsBuilder()
				.append(this.contactUser, other.contactUser)
				.append(this.contactOrganization, other.contactOrganization)
				.append(this.email, other.email)
				.isEquals();
	}

	/**
	 * Uses the same three fields as equals, so equal objects hash alike; HashCodeBuilder requires
	 * odd seeds, which 1011 and 1013 are.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(1011, 1013)
				.append(this.contactUser)
				.append(this.contactOrganization)
				.append(this.email)
				.toHashCode();
	}
}
