/*
 * Serializable summary of an access key: the key string, its type, owner, client type, limitation,
 * expiration, tags, and bookkeeping times and counts. The key type and client type enums are
 * nested in the KeyInfo subclass.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class KeyBaseInfo implements Serializable {

    private static final long serialVersionUID = -2698645854068162382L;
    /**
     * Primitive, so an unset id is 0 and never null.
     */
    public int id;
    public String key;
    public KeyInfo.KeyType keyType;
    public String name;
    public String userName;
    public KeyInfo.ClientType clientType;
    public Long createTime;
    /**
     * 更新时间。
     */
    public Long updateTime;
    public Long visitCount;
    public String limitation;
    /**
     * 过期时长。
     */
    public Long expiration;
    public List<String> tags;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        KeyBaseInfo rhs = (KeyBaseInfo) obj;
        // createTime, updateTime and visitCount are left out of both equals and hashCode. The same
        // key with a newer visit count therefore still compares equal. tags is compared element by
        // element in list order.
        return new EqualsBuilder().append(this.id, rhs.id).append(this.name, rhs.name).append(this.clientType, rhs.clientType)
                .append(this.userName, rhs.userName).append(this.limitation, rhs.limitation).append(this.key, rhs.key)
                .append(this.keyType, rhs.keyType).append(this.expiration, rhs.expiration).append(this.tags, rhs.tags).isEquals();

    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.id).append(this.userName).append(this.name).append(this.clientType)
                .append(this.limitation).append(this.key).append(this.keyType).append(this.expiration).append(this.tags).toHashCode();
    }
}
