/*
 * Abstract base for a dataset inside a big-data file share: a kind from
 * BigDataFileShareDatasetInfoType, a name inherited from Named, a url and an availability flag.
 * Subclasses supply copy(). equals first defers to the superclass check and then compares name,
 * url, type and available; hashCode hashes the same four fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class BigDataFileShareDatasetInfo extends Named {
    private static final long serialVersionUID = 1L;
    /**
     * Private, so it is read and written through getType, setType and the chaining type method.
     */
    private BigDataFileShareDatasetInfoType type;
    public String url;
    public boolean available;

    public BigDataFileShareDatasetInfo() {

    }

    public BigDataFileShareDatasetInfo(BigDataFileShareDatasetInfoType type) {
        this.type = type;
    }

    public BigDataFileShareDatasetInfo(BigDataFileShareDatasetInfo bigDataFileShareDatasetInfo) {
        // Null is rejected with an IllegalArgumentException that carries no message.
        if (bigDataFileShareDatasetInfo == null) {
            throw new IllegalArgumentException();
        }
        this.type = bigDataFileShareDatasetInfo.type;
        this.name = bigDataFileShareDatasetInfo.name;
        this.url = bigDataFileShareDatasetInfo.url;
        this.available = bigDataFileShareDatasetInfo.available;
    }

    public BigDataFileShareDatasetInfoType getType() {
        return type;
    }

    public void setType(BigDataFileShareDatasetInfoType type) {
        this.type = type;
    }

    /**
     * Chaining setter: sets the type through setType and returns this.
     */
    public BigDataFileShareDatasetInfo type(BigDataFileShareDatasetInfoType type) {
        this.setType(type);
        return this;
    }

    public abstract BigDataFileShareDatasetInfo copy();

    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // BigDataFileShareInfo's superclass is DataStoreInfo, not Object, so the first test is
        // false and the result is that of the inherited equals.
        return BigDataFileShareInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        Object obj = null;
        // Anything that is not a BigDataFileShareDatasetInfo, null included, ends here with false.
        if (!(objToEqual instanceof BigDataFileShareDatasetInfo)) {
            return false;
        }
        BigDataFileShareDatasetInfo bigDataFileShareInfo = (BigDataFileShareDatasetInfo) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.name, bigDataFileShareInfo.name);
        equalsBuilder.append(this.url, bigDataFileShareInfo.url);
        equalsBuilder.append(this.type, bigDataFileShareInfo.type);
        equalsBuilder.append(this.available, bigDataFileShareInfo.available);
        return equalsBuilder.isEquals();
    }


    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(201317, 201319);
        hashCodeBuilder.append(this.type);
        hashCodeBuilder.append(this.name);
        hashCodeBuilder.append(this.url);
        hashCodeBuilder.append(this.available);
        return hashCodeBuilder.toHashCode();
    }
}
