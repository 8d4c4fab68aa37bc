/*
 * Holds one localized message for a page: an id, the page id, the locale and the message text. It
 * is Serializable, and equality and hashing cover all four fields.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LocaleMessage implements Serializable {

	/**
	 * Fixed version id, so serialized forms stay compatible while this value is unchanged.
	 */
	private static final long serialVersionUID = -6354942301012461924L;
	public Integer id;
	public String pageId;
	public String locale;
	public String message;

	public LocaleMessage() {}

	/**
	 * Leaves id null. Two otherwise identical messages therefore differ from one stored with an
	 * id.
	 */
	public LocaleMessage(String pageId, String locale, String message) {
		this.pageId = pageId;
		this.locale = locale;
		this.message = message;
	}
	
	/**
	 * Requires the exact same class. Compares id, pageId, locale and message null-safely; any one
	 * difference makes the result false.
	 */
	@Override
	public boolean equals(Object object) {
		boolean equal = false;
		if (object != null && object.getClass() == this.getClass()) {
			if (object == this) {
				equal = true;
			} else {
				LocaleMessage localmessage = (LocaleMessage) object;
				EqualsBuilder equalsBuilder = new EqualsBuilder();
				equalsBuilder.append(this.id, localmessage.id).append(this.pageId,localmessage.pageId)
						.append(this.locale,localmessage.locale).append(this.message,localmessage.message);
				equal = equalsBuilder.isEquals();
			}
		}
		return equal;
	}
	
	/**
	 * Covers the same four fields as equals, so equal messages hash alike. The seeds must remain
	 * odd and non-zero.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2019091101, 2019091107);
		hashCodeBuilder.append(this.id).append(this.pageId).append(this.locale).append(this.message);
		return hashCodeBuilder.toHashCode();
	}
	
}
