/*
 * Pairs a storage ID with a DataStoreInfo. Both constructors that take input store the info
 * through its copy method, so later changes to the caller's object do not reach this setting.
 * Equality and hashing use the ID and the info together.
 */
package com.torrerio.server.config;

import com.torrerio.services.datastore.commontypes.DataStoreInfo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DataStoreSetting {

    public DataStoreSetting() {
    }

    public DataStoreSetting(String storageID, DataStoreInfo dataStore) {
        this.id = storageID;
        // A null info leaves dataStoreInfo null rather than calling copy on it.
        if (dataStore != null) {
            this.dataStoreInfo = dataStore.copy();
        }
    }

    public DataStoreSetting(DataStoreSetting setting) {
        // The source setting itself must be non-null, since it is dereferenced without a check.
        this.id = setting.id;
        if (setting.dataStoreInfo != null) {
            this.dataStoreInfo = setting.dataStoreInfo.copy();
        }
    }

    public String id;
    public DataStoreInfo dataStoreInfo;

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DataStoreSetting)) {
            return false;
        }

        DataStoreSetting a = this;
        DataStoreSetting b = (DataStoreSetting) obj;
        // The info is compared through its own equals, so the meaning of equality depends on
        // DataStoreInfo.
        return new EqualsBuilder().append(a.id, b.id).append(a.dataStoreInfo, b.dataStoreInfo).isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1614553, 1614555);
        builder.append(id);
        builder.append(dataStoreInfo);


        return builder.toHashCode();
    }
}
