/*
 * Holds an instances setting together with its data identity and worker id, merging and deep
 * copying them as one unit.
 */
package com.torrerio.server.common;

import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.WorkerId;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

class DataIdentifiedSetting implements com.torrerio.services.util.Cloneable<DataIdentifiedSetting> {
	InstancesSetting instancesSetting;
	DataIdentity dataIdentity;
	WorkerId workerId;

	/**
	 * Replaces both parts with merged results and leaves workerId as is; instancesSetting and
	 * dataIdentity must be non-null.
	 */
	public void merge(DataIdentifiedSetting r) {
		this.instancesSetting = this.instancesSetting.merge(r.instancesSetting);
		this.dataIdentity = this.dataIdentity.merge(r.dataIdentity);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	@Override
	public DataIdentifiedSetting clone() {
		DataIdentifiedSetting target;
		try {
			// 浅复制
			target = (DataIdentifiedSetting) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}

		target.instancesSetting = this.instancesSetting.clone();
		target.dataIdentity = this.dataIdentity.clone();
		if (this.workerId != null) {
			target.workerId = this.workerId.clone();
		}

		return target;
	}
}
