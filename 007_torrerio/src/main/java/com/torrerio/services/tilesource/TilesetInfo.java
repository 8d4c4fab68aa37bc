/*
 * Describes a tileset by name, metadata and tile versions, and compares instances by value. Both
 * argument constructors store copies made with copy(), so later changes to the caller's objects do
 * not reach this one. The public fields can still be reassigned directly. equals and hashCode
 * agree: a null metadata or version array equals only null and is then left out of the hash.
 */
package com.torrerio.services.tilesource;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 瓦片集信息
 *
 */
public class TilesetInfo {

    /**
     * 瓦片集名称
     */
    public String name;

    /**
     * 瓦片数据的元数据信息
     *
     */
    public MetaData metaData;

    /**
     * 瓦片集中的瓦片版本，多个版本可以共存于一个瓦片集中。
     *
     */
    public TileVersion[] tileVersions;

    /**
     * Leaves every field null, for callers that fill the public fields afterwards.
     */
    public TilesetInfo() {

    }

    public TilesetInfo(String name, MetaData metaData, TileVersion[] tileVersions) {
        this.name = name;
        if (metaData != null) {
            this.metaData = metaData.copy();
        }

        // The copy keeps the input length and position of each entry, and null entries stay null,
        // so {v1, null} becomes {copy of v1, null}.
        if (tileVersions != null) {
            this.tileVersions = new TileVersion[tileVersions.length];
            for (int i = 0; i < tileVersions.length; i++) {
                TileVersion tv = tileVersions[i];
                if (tv != null) {
                    this.tileVersions[i] = tv.copy();
                }
            }
        }

    }
    /**
     * Copies the same way as the array constructor, reading entries from the list by index; the
     * result is always an array.
     */
    public TilesetInfo(String name, MetaData metaData, List<TileVersion> tileVersions) {
        this.name = name;
        if (metaData != null) {
            this.metaData = metaData.copy();
        }

        if (tileVersions != null) {
            int size = tileVersions.size();
            this.tileVersions = new TileVersion[size];
            for (int i = 0; i < size; i++) {
                TileVersion tv = tileVersions.get(i);
                if (tv != null) {
                    this.tileVersions[i] = tv.copy();
                }
            }
        }

    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else {
            return isSuperEqual(obj) && isFieldsEqual(obj);
        }
    }

    /**
     * The superclass is Object, so this returns true and identity-based Object.equals never
     * decides the result. The else branch matters only if TilesetInfo extends another class.
     */
    private boolean isSuperEqual(Object obj) {
        if (TilesetInfo.class.getSuperclass().equals(Object.class)) {
            return true;
        } else {
            return super.equals(obj);
        }
    }

    private boolean isFieldsEqual(Object obj) {

        if (!(obj instanceof TilesetInfo)) {
            return false;
        }

        TilesetInfo ti = (TilesetInfo) obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(name, ti.name);
        // metaData and tileVersions are compared when set on either object. A null on one side
        // compared against a value on the other is unequal.
        if (metaData != null || ti.metaData != null) {
            equalsBuilder.append(metaData, ti.metaData);
        }
        if (tileVersions != null || ti.tileVersions != null) {
            // EqualsBuilder compares arrays element by element, so versions that are equal and in
            // the same order make the infos equal.
            equalsBuilder.append(tileVersions, ti.tileVersions);
        }


        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {

        // HashCodeBuilder needs an odd initial value and an odd multiplier, and these two
        // constants are both odd.
        HashCodeBuilder builder = new HashCodeBuilder(120000027, 120000029);

        builder.append(name);
        // Null metaData and tileVersions are left out of the hash; isFieldsEqual treats a null
        // as equal only to another null.
        if (metaData != null) {
            builder.append(metaData);
        }
        if (tileVersions != null) {
            builder.append(tileVersions);
        }

        return builder.toHashCode();
    }

}
