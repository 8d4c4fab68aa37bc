/*
 * Carries the parameters for producing a map resource: map name, pixel width and height, output
 * option, resource type and style. The copy constructor builds new output-option and style objects
 * from the source's, and it takes over the type and mapName references unchanged. equals and
 * hashCode both use all six fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceParameter implements Serializable {
    private static final long serialVersionUID = 4238434879868651838L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public String mapName;
    public int height;
    public ImageOutputOption outputOption;
    public ResourceType type;
    public Style style;
    public int width;

    public ResourceParameter() {
    }

    /**
     * A null output option or style stays null in the copy instead of being created.
     */
    public ResourceParameter(ResourceParameter resourceParameter) {
        if (resourceParameter == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", ResourceParameter.class.getName()));
        }
        this.height = resourceParameter.height;
        if (resourceParameter.outputOption != null) {
            this.outputOption = new ImageOutputOption(resourceParameter.outputOption);
        }
        this.type = resourceParameter.type;
        if (resourceParameter.style != null) {
            this.style = new Style(resourceParameter.style);
        }
        this.width = resourceParameter.width;
        this.mapName = resourceParameter.mapName;
    }

    @Override
    public int hashCode() {
        // 103 and 105 are both odd, as HashCodeBuilder requires.
        HashCodeBuilder hcb = new HashCodeBuilder(103, 105)
                .append(this.height)
                .append(this.outputOption)
                .append(this.style)
                .append(this.width)
                .append(this.mapName);
        // Hashes the enum's name instead of the enum itself, so the value does not depend on
        // identity hash codes; a null type adds nothing to the hash.
        if (this.type != null) {
            hcb.append(this.type.name());
        }

        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The instanceof check lets subclass instances compare equal to this class.
        if (!(obj instanceof ResourceParameter)) {
            return false;
        } else {
            ResourceParameter tmpObj = (ResourceParameter) obj;
            return new EqualsBuilder()
                    .append(this.height, tmpObj.height)
                    .append(this.outputOption, tmpObj.outputOption)
                    .append(this.type, tmpObj.type)
                    .append(this.style, tmpObj.style)
                    .append(this.width, tmpObj.width)
                    .append(this.mapName, tmpObj.mapName).isEquals();
        }
    }

}
