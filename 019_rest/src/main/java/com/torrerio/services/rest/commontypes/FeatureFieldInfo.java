/*
 * Describes one field by its name, display caption and FieldType.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.FieldType;

public class FeatureFieldInfo {
    public String name;
    public String caption;
    public FieldType type;
}
