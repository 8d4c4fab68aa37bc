/*
 * Describes a built-in map served as MVT, adding service type, EPSG code, title and URL to the
 * inherited map fields, with equality over both.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MvtBuildinMap extends BuildinMap {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -978913803751489733L;

    public MvtBuildinMap() {
    }

    /**
     * Fixes type to "MVT" and isInternetMap to false, so only serviceType, epsgCode, title and url
     * come from the caller; the no-argument constructor leaves all of them unset.
     */
    public MvtBuildinMap(String serviceType, String epsgCode, String title, String url) {
        this.serviceType = serviceType;
        this.epsgCode = epsgCode;
        this.title = title;
        this.url = url;
        this.type = "MVT";
        this.isInternetMap = false;
    }

    public String serviceType;
    public String epsgCode;
    public String type;
    public String title;
    public String url;

    @Override
    public boolean equals(Object obj) {
        // Classes must match exactly, so a plain BuildinMap never equals an MvtBuildinMap even
        // with identical fields.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        MvtBuildinMap rhs = (MvtBuildinMap) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.appendSuper(super.equals(obj))
                .append(serviceType, rhs.serviceType)
                .append(epsgCode, rhs.epsgCode)
                .append(type, rhs.type)
                .append(title, rhs.title)
                .append(url, rhs.url);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {

        // Constants are odd as HashCodeBuilder requires; keep this field list in step with equals
        // so equal objects hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(1748505215, 1358321759);
        builder.appendSuper(super.hashCode())
                .append(serviceType)
                .append(epsgCode)
                .append(type)
                .append(title)
                .append(url);
        return builder.toHashCode();
    }
}
