/*
 * A plain holder pairing a WorkerId with a DataIdentity; code in the same package sets both fields
 * directly, and toString prints them reflectively, one per line.
 */
package com.torrerio.server.common;

import com.torrerio.server.commontypes.WorkerId;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Worker与DataIdentified的配对。
 */
class WorkerIdDataIdentifiedPair {
	WorkerId workerId;
	DataIdentity dataIdentity;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}
