/*
 * Describes one WFS feature type and its ordered property list. equals compares the fields and the
 * property list piece by piece, and it adds a prefix check. hashCode uses only the name, which
 * equals also compares, so equal objects hash alike. The copy constructor rebuilds the name, the
 * bounds and each property.
 */
package com.torrerio.services.protocols.wfs.commontypes;

import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class FeatureType implements Serializable {

    private static final long serialVersionUID = -3356108308959622433L;
    public QName name;
    public String title;
    public String featureTypeAbstract;
    public String srs;
    public Rectangle2D bounds;
    /**
     * Starts as an empty list, so the copy constructor can append to it directly.
     */
    public List<Property> propertyList = new ArrayList<Property>();
    public DatasetType type;

    public FeatureType() {
        super();
    }

    /**
     * Only the name feeds the hash, and a null name gives 0.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    /*
     * 重写FeatureType的equals方法
     * 增加prefix的比较
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (!(obj instanceof FeatureType))
            return false;

        FeatureType featureTypeObj = (FeatureType) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        //对FeatureType的一些字段进行比较。
        equalsBuilder.append(this.featureTypeAbstract, featureTypeObj.featureTypeAbstract);
        equalsBuilder.append(this.name, featureTypeObj.name);
        equalsBuilder.append(this.title, featureTypeObj.title);
        // srs takes no part in equality, so feature types that differ only in SRS compare equal.
        equalsBuilder.append(this.bounds, featureTypeObj.bounds);
        equalsBuilder.append(this.type, featureTypeObj.type);

        if (!equalsBuilder.isEquals()) {
            return false;
        }

        // QName.equals ignores prefixes, so "a:roads" and "b:roads" in one namespace pass the
        // builder above. This check rejects that pair.
        if (this.name != null && this.name.getPrefix() != null && featureTypeObj.name != null) {
            if (!this.name.getPrefix().equals(featureTypeObj.name.getPrefix())) {
                return false;
            }
        }


        // Properties compare position by position, so the same properties in another order are
        // unequal. A null list against a non-null list is unequal, even an empty one.
        if (this.propertyList != null && featureTypeObj.propertyList != null) {
            if (this.propertyList.size() != featureTypeObj.propertyList.size()) {
                return false;
            }
            for (int i = 0; i < this.propertyList.size(); i++) {
                if (!this.propertyList.get(i).equals(featureTypeObj.propertyList.get(i))) {
                    return false;
                }
            }
        } else if (this.propertyList != null || featureTypeObj.propertyList != null) {
            return false;
        }

        return true;
    }

    public FeatureType(FeatureType obj) {
        this();
        if (obj == null) {
            throw new IllegalArgumentException();
        } else {
            if (obj.bounds != null)
                this.bounds = new Rectangle2D(obj.bounds);
            this.featureTypeAbstract = obj.featureTypeAbstract;
            if (obj.name != null)
                this.name = new QName(obj.name.getNamespaceURI(), obj.name.getLocalPart(), obj.name.getPrefix());
            this.title = obj.title;
            this.featureTypeAbstract = obj.featureTypeAbstract;
            this.srs = obj.srs;
            if (obj.propertyList != null) {
                // Null entries in the source are skipped, so the copy's list can be shorter than
                // the original's.
                for (int i = 0; i < obj.propertyList.size(); i++) {
                    Property property = obj.propertyList.get(i);
                    if (property != null)
                        this.propertyList.add(new Property(property));
                }
            }
            // The dataset type is shared by reference.
            this.type = obj.type;
        }
    }
}
