/*
 * Holds a flat set of public string and height fields describing S3MB data, with equality and
 * hashing defined over all eight fields.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MetaDataForS3mb {
    public String asset;
    public String crs;
    public String dataType;
    public String iDFieldName;
    public String textureSharing;
    public double heightMax;
    public double heightMin;
    public String lodType;



    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The getClass comparison means an instance of a subclass never equals an instance of this
        // class, unlike the instanceof checks in the other metadata types.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MetaDataForS3mb metaDataForS3MB = (MetaDataForS3mb) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.asset, metaDataForS3MB.asset);
        builder.append(this.crs, metaDataForS3MB.crs);
        builder.append(this.dataType, metaDataForS3MB.dataType);
        builder.append(this.iDFieldName, metaDataForS3MB.iDFieldName);
        builder.append(this.textureSharing, metaDataForS3MB.textureSharing);
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
        // -0.0 differ.
        builder.append(this.heightMax, metaDataForS3MB.heightMax);
        builder.append(this.heightMin, metaDataForS3MB.heightMin);
        builder.append(this.lodType, metaDataForS3MB.lodType);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal objects get equal hash
        // codes.
        HashCodeBuilder builder = new HashCodeBuilder(1321, 1323);
        builder.append(this.asset);
        builder.append(this.crs);
        builder.append(this.dataType);
        builder.append(this.iDFieldName);
        builder.append(this.textureSharing);
        builder.append(this.heightMax);
        builder.append(this.heightMin);
        builder.append(this.lodType);
        return builder.toHashCode();
    }
}
