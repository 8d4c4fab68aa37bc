/*
 * Serializable holder for a data store's type. The copy constructor, copy(), equals and hashCode
 * all depend only on that one field.
 */
package com.torrerio.services.datastore.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DataStoreInfo implements Serializable {

	private static final long serialVersionUID = 622453957561374663L;
	private DataStoreType datastoreType;
	
	public DataStoreInfo() {
		
	}
	
	/**
	 * A null source is rejected. Otherwise the enum reference is shared, which is enough because
	 * enum constants are singletons.
	 */
	public DataStoreInfo(DataStoreInfo dataStorageInfo) {
		if (dataStorageInfo == null) {
			throw new IllegalArgumentException();
		}
		datastoreType = dataStorageInfo.datastoreType;
	}

	public DataStoreType getDatastoreType() {
		return datastoreType;
	}

	public void setDatastoreType(DataStoreType datastoreType) {
		this.datastoreType = datastoreType;
	}
	
	public DataStoreInfo copy(){
		return new DataStoreInfo(this);
	}

	@Override
	public boolean equals(Object obj) {
		// The same reference is equal at once. Otherwise both the superclass check and the field
		// comparison must pass.
		return obj==this||preEqual(obj)&&equalTo(obj);
	}
	
	private boolean preEqual(Object obj){
		// The direct superclass is Object, so this is true and super.equals is never evaluated.
		return DataStoreInfo.class.getSuperclass().equals(Object.class)
				||super.equals(obj);
	}
	
	private boolean equalTo(Object objToEqual){
		DataStoreInfo datastoreInfoIns=null;
		org.apache.commons.lang3.builder.EqualsBuilder eb;
		// This also rejects null, while a subclass instance passes.
		if(!(objToEqual instanceof DataStoreInfo)){
			return false;
		}
		datastoreInfoIns=(DataStoreInfo)objToEqual;
		eb=new EqualsBuilder();
		// EqualsBuilder counts two null types as equal.
		eb.append(this.datastoreType, datastoreInfoIns.datastoreType);

		return eb.isEquals();
	}
	
	@Override
	public int hashCode() {
		// HashCodeBuilder needs two odd seeds. Only the type is hashed, which keeps hashCode
		// consistent with equals.
		HashCodeBuilder hb=new HashCodeBuilder(201317, 201319);
		hb.append(this.datastoreType);
		return hb.toHashCode();
	}

}
