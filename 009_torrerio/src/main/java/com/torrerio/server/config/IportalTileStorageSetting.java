/*
 * Serializable setting for the portal's tile storage: the service address plus an account,
 * password and token, all plain strings that default to null. The copy constructor takes all four
 * from its source, and since strings are immutable the copy is independent of it.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户瓦片存储的设置：存储服务的地址和访问它的账户、密码或令牌。
 */
public class IportalTileStorageSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public String address;
    public String serverAccount;
    public String serverPassword;
    public String serverToken;

    public IportalTileStorageSetting() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalTileStorageSetting(IportalTileStorageSetting source) {
        if (source == null) {
            return;
        }
        this.address = source.address;
        this.serverAccount = source.serverAccount;
        this.serverPassword = source.serverPassword;
        this.serverToken = source.serverToken;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality needs an exact class match and all four strings equal, two nulls counting as
        // equal; hashCode reflects over the same fields, so equal settings hash alike.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
