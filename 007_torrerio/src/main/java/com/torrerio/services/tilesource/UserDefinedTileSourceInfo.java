/*
 * Describes a tile source whose type is fixed to UserDefined and which is identified by the public
 * storageID. Equality first calls preEqual, which hands the comparison to the superclass equals,
 * and then calls equalTo, which compares type and storageID. hashCode combines the superclass hash
 * with storageID. The copy constructor carries over the type and the storageID from another
 * instance.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserDefinedTileSourceInfo extends TileSourceInfo {

    private static final long serialVersionUID = 8048666507492918856L;

    public String storageID;

    public UserDefinedTileSourceInfo() {
    }

    public UserDefinedTileSourceInfo(UserDefinedTileSourceInfo userDefinedTileSourceInfo) {
        // A null source is rejected up front. The setType call below always passes, because
        // getType on any instance returns UserDefined.
        if (userDefinedTileSourceInfo == null) {
            throw new IllegalArgumentException();
        }
        this.setType(userDefinedTileSourceInfo.getType());
        this.storageID = userDefinedTileSourceInfo.storageID;
    }

    @Override
    public TileSourceType getType() {
        return TileSourceType.UserDefined;
    }

    @Override
    public void setType(TileSourceType type) {
        if (!TileSourceType.UserDefined.equals(type)) {
            throw new IllegalArgumentException();
        }
        super.setType(type);
    }

    @Override
    public boolean equals(Object obj) {
        // An identical reference short-circuits. Otherwise the superclass check and the field
        // check must both succeed.
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    @Override
    public int hashCode() {
        // The default seeds are used, and the superclass hash is folded in to match the
        // super.equals step in preEqual.
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.appendSuper(super.hashCode());
        hcb.append(this.storageID);
        return hcb.toHashCode();
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is TileSourceInfo, not Object, so this test is false and
        // super.equals(obj) decides the result.
        if (UserDefinedTileSourceInfo.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        // A null argument fails instanceof, so equalTo returns false for null.
        if (!(objToEqual instanceof UserDefinedTileSourceInfo)) {
            return false;
        }
        UserDefinedTileSourceInfo other = (UserDefinedTileSourceInfo) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(getType(), other.getType());
        eb.append(storageID, other.storageID);
        return eb.isEquals();
    }

}
