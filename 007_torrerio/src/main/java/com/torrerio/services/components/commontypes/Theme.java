/*
 * Abstract base for map themes, holding a theme type and a string-to-string map of memory data.
 * Subclasses supply copy(). The copy constructor clones the map, and equals and hashCode both rely
 * on the type and the map.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class Theme implements Serializable {
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = 3065167834834502365L;

    /**
     * Each concrete theme returns its own duplicate here, with a covariant return type where it
     * chooses.
     */
    public abstract Theme copy();

    public Theme() {
        super();
    }

    public Theme(Theme theme) {
        super();
        if (theme == null) {
            // A null source is rejected before its fields are read, using the shared
            // "constructor.argument.null" message.
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", Theme.class.getName()));
        }

        this.type = theme.type;
        // A null source map stays null. Otherwise the new theme gets its own HashMap with the same
        // entries, so adding or removing keys in one map leaves the other untouched.
        if (theme.memoryData == null) {
            this.memoryData = null;
        } else {
            if (this.memoryData == null) {
                this.memoryData = new HashMap<String, String>();
            } else {
                this.memoryData.clear();
            }

            this.memoryData.putAll(theme.memoryData);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Theme)) {
            return false;
        }
        Theme rhs = (Theme) obj;
        // Map comparison follows Map.equals, so two themes with the same entries match whatever
        // map class each one holds.
        return new EqualsBuilder().append(this.type, rhs.type).append(this.memoryData, rhs.memoryData).isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(111, 113).append(this.memoryData);
        // type is hashed by name and skipped when null. Equal enum constants share a name, so this
        // stays consistent with equals.
        if (this.type != null) {
            builder.append(this.type.name());
        }
        return builder.toHashCode();
    }

    public ThemeType type;

    public Map<String, String> memoryData;

}
