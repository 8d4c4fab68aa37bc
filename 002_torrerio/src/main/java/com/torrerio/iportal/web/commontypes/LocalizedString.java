/*
 * Pairs a piece of text with the language tag it is written in. Two instances are equal only when
 * both the text and the tag match.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LocalizedString {
	public String localizedString;
	/**
	 * localizedString对应的语言标识
	 */
	public String language;

	public LocalizedString() {}
	
	public LocalizedString(String localizedString, String language) {
		this.localizedString = localizedString;
		this.language = language;
	}

	/**
	 * A subclass instance never equals this class because getClass() must match. Null fields
	 * compare equal only to null.
	 */
	@Override
	public boolean equals(Object object) {
		boolean equal = false;
		if (object != null && object.getClass() == this.getClass()) {
			if (object == this) {
				equal = true;
			} else {
				LocalizedString localizedString = (LocalizedString) object;
				EqualsBuilder equalsBuilder = new EqualsBuilder();
				equalsBuilder.append(this.localizedString, localizedString.localizedString)
						.append(this.language, localizedString.language);
				equal = equalsBuilder.isEquals();
			}
		}
		return equal;
	}
	
	/**
	 * Hashes text and language in the same order as equals. The seeds must stay odd and non-zero
	 * for HashCodeBuilder.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2021042117, 2021042171);
		hashCodeBuilder.append(this.localizedString).append(this.language);
		return hashCodeBuilder.toHashCode();
	}
	
}
