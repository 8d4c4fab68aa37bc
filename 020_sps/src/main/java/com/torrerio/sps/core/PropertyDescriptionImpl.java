/*
 * Holds a property's key, title, description and expected type, all fixed at construction. The
 * three-argument constructor reuses the title as the description.
 * AbstractPropertyDescriptionSupport.setProperty reads the expected type to convert incoming
 * values.
 */
package com.torrerio.sps.core;

public class PropertyDescriptionImpl implements IPropertyDescription {
    private String key;

    private String title;

    private String description;

    private Class<?> propertyType;

    public PropertyDescriptionImpl(String key, String title, Class propertyType) {
        this(key, title, title, propertyType);
    }

    public PropertyDescriptionImpl(String key, String title, String description, Class propertyType) {
        this.key = key;
        this.title = title;
        this.description = description;
        this.propertyType = propertyType;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }
}
