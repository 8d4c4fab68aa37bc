/*
 * Represents a big-data file-share dataset of TIFF type. The no-argument constructor fixes the
 * type to TIFFILE, and copy() goes through the copy constructor. Equality and hashing are built
 * from the type, url and name, and toString prints url and name.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * tif 文件类型的数据集信息。
 */
public class TifFileDatasetInfo extends BigDataFileShareDatasetInfo {

	private static final long serialVersionUID = -1299958114744378417L;

	// region 构造和复制构造函数

	public TifFileDatasetInfo() {
		super(BigDataFileShareDatasetInfoType.TIFFILE);
	}

	public TifFileDatasetInfo(TifFileDatasetInfo tifFileDataInputSetting) {
		super(tifFileDataInputSetting);
	}

	@Override
	public BigDataFileShareDatasetInfo copy() {
		return new TifFileDatasetInfo(this);
	}

	@Override
	public int hashCode() {
		// The type joins the hash only when it is not null. equals compares it in every case, so
		// two objects with a null type can still be equal.
		HashCodeBuilder builder = new HashCodeBuilder(120000025, 120000027).
				append(url).append(name);
		if (this.getType() != null) {
			builder.append(this.getType());
		}

		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (obj == this)
			return true;

		if (!(obj instanceof TifFileDatasetInfo))
			return false;

		TifFileDatasetInfo dataItemSetting = (TifFileDatasetInfo) obj;

		// Only the type, url and name are compared, in that order.
		return new EqualsBuilder().append(this.getType(), dataItemSetting.getType()).
				append(url, dataItemSetting.url).append(name, dataItemSetting.name).isEquals();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		// ArrayUtils.toString prints a null value as {} and an array as its elements inside
		// braces.
		sb.append("url=").append(ArrayUtils.toString(url)).append(",");
		sb.append("name=").append(ArrayUtils.toString(name));
		sb.append(")");
		return sb.toString();
	}

	// endregion
}
