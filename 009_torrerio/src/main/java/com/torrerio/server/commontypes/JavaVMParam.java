/*
 * Holds JVM memory options as strings, each field tagged through OptionKeyStr with the option
 * prefix it pairs with. It gives value equality, hashing and a reflective toString over all five
 * fields.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class JavaVMParam {
	@OptionKeyStr(str = "-Xms")
	public String xms;

	@OptionKeyStr(str = "-Xmx")
	public String xmx;

	@OptionKeyStr(str = "-Xss")
	public String xss;

	/**
	 * Tagged with the initial Metaspace size option; maxPermSize below carries the maximum.
	 */
	@OptionKeyStr(str = "-XX:MetaspaceSize=")
	public String permSize;

	@OptionKeyStr(str = "-XX:MaxMetaspaceSize=")
	public String maxPermSize;

	public JavaVMParam() {
	}

	public JavaVMParam(JavaVMParam other) {
		// Copying requires a source: null throws IllegalArgumentException. All five fields are
		// copied as plain references.
		if (other == null) {
			throw new IllegalArgumentException();
		}
		this.xms = other.xms;
		this.xmx = other.xmx;
		this.xss = other.xss;
		this.permSize = other.permSize;
		this.maxPermSize = other.maxPermSize;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append(this.xms);
		hashCodeBuilder.append(this.xmx);
		hashCodeBuilder.append(this.xss);
		hashCodeBuilder.append(this.permSize);
		hashCodeBuilder.append(this.maxPermSize);
		return hashCodeBuilder.build();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof JavaVMParam)) {
			return false;
		}
		JavaVMParam other = (JavaVMParam) obj;

		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.xms, other.xms);
		builder.append(this.xmx, other.xmx);
		builder.append(this.xss, other.xss);
		builder.append(this.permSize, other.permSize);
		builder.append(this.maxPermSize, other.maxPermSize);
		return builder.build();
	}

	@Override
	public String toString() {
		// Prints every field by reflection in short form, e.g. JavaVMParam[xms=512m,xmx=1g,...].
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
