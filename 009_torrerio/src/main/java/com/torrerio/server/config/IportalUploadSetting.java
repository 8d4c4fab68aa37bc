/*
 * Holds the per-user upload capacity and the lists of file suffixes to block and to allow. A copy
 * constructor and value-based equals and hashCode let it be copied and compared inside the portal
 * settings.
 */
package com.torrerio.server.config;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalUploadSetting{
	public String userMaxCapacity;
	public List<String> fileSuffixBlackList;
	public List<String> fileSuffixWhiteList;
	
	public IportalUploadSetting() {
		super();
	}
	
	/**
	 * A null source leaves all three fields null. Each list is copied into a new ArrayList only
	 * when it has at least one element, so an empty source list becomes null in the copy. For
	 * example, a source white list of [] gives a copy whose white list is null.
	 */
	public IportalUploadSetting(IportalUploadSetting iportalUploadSetting) {
		super();
		if(iportalUploadSetting != null) {
			this.userMaxCapacity = iportalUploadSetting.userMaxCapacity;
			if (CollectionUtils.isNotEmpty(iportalUploadSetting.fileSuffixBlackList)) {
				this.fileSuffixBlackList = new ArrayList<>();
				this.fileSuffixBlackList.addAll(iportalUploadSetting.fileSuffixBlackList);
			}
			if (CollectionUtils.isNotEmpty(iportalUploadSetting.fileSuffixWhiteList)) {
				this.fileSuffixWhiteList = new ArrayList<>();
				this.fileSuffixWhiteList.addAll(iportalUploadSetting.fileSuffixWhiteList);
			}
		}
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null || (obj.getClass() != this.getClass())) {
			return false;
		} else if (obj == this) {
			return true;
		} else {
			IportalUploadSetting other = (IportalUploadSetting) obj;
			EqualsBuilder eb = new EqualsBuilder();
			eb.append(userMaxCapacity, other.userMaxCapacity);
			// Lists match only when they hold the same elements in the same order.
			eb.append(fileSuffixBlackList, other.fileSuffixBlackList);
			eb.append(fileSuffixWhiteList, other.fileSuffixWhiteList);
			return eb.isEquals();
		}
	}
	
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1400000005, 1400000007);

		hashCodeBuilder.append(userMaxCapacity);
		hashCodeBuilder.append(fileSuffixBlackList);
		hashCodeBuilder.append(fileSuffixWhiteList);
		
		return hashCodeBuilder.toHashCode();
	}
}
