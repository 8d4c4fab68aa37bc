/*
 * Describes one property of a WFS feature type, with its XML schema type, occurrence bounds,
 * nillability, value and schema facets. It can be built by copying or from a dataset field
 * description. Equality and hashing both rest on the name, the type, the occurrence bounds and
 * nillability, and equality also checks the value.
 */
package com.torrerio.services.protocols.wfs.commontypes;

import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.util.ResourceManager;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.builder.EqualsBuilder;

import java.io.Serializable;

public class Property implements Serializable {
    private static final long serialVersionUID = 1L;

    public QName name;
    public PropertyType type;

    public int maxOccurs;
    public int minOccurs = 0;
    public Object value;
    public boolean nillable = true;

    public int minLength;
    public int maxLength;
    public int totalDigits;
    public String defaultValue;
    public String fixedValue;

    public Property() {
        super();
    }

    /**
     * Copies the name as a new QName that keeps the prefix, and copies the occurrence bounds,
     * nillability and type. The value is shared by reference. The facet fields from minLength to
     * fixedValue are not carried over and keep their defaults.
     */
    public Property(Property obj) {
        if (obj == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null",
                            "property"));
        } else {
            if (obj.name != null) {
                this.name = new QName(obj.name.getNamespaceURI(), obj.name.getLocalPart(), obj.name.getPrefix());
            }
            this.maxOccurs = obj.maxOccurs;
            this.minOccurs = obj.minOccurs;
            this.nillable = obj.nillable;
            this.type = obj.type;
            this.value = obj.value;
        }
    }

    /**
     * Hashes the concatenated text of the name, the type, maxOccurs, minOccurs and nillable. For
     * example, maxOccurs 1, minOccurs 0 and nillable true end the string with "10true". The value
     * is left out, which is consistent because equal objects still agree on every hashed part.
     */
    public int hashCode() {
        StringBuffer fullName = new StringBuffer();
        fullName.append(this.name.toString()).append(this.type.toString()).append(String.valueOf(this.maxOccurs))
                .append(String.valueOf(this.minOccurs)).append(String.valueOf(this.nillable));
        return fullName.toString().hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Property)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        Property property = (Property) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.maxOccurs, property.maxOccurs).append(this.minOccurs, property.minOccurs);
        equalsBuilder.append(this.nillable, property.nillable).append(this.value, property.value);
        equalsBuilder.append(this.type, property.type).append(this.name, property.name);
        return equalsBuilder.isEquals();

    }

    /**
     * The name gets no namespace, a required field becomes non-nillable, and both occurrence
     * bounds keep their default of 0.
     */
    public static Property valueOf(FieldInfo fieldinfo) {
        Property property = new Property();
        property.name = new QName(fieldinfo.name);
        property.type = PropertyType.valueOf(fieldinfo.type);
        property.nillable = !fieldinfo.isRequired;
        return property;
    }
}
