/*
 * Mutable bean describing one provider entry through five string properties: type, component type,
 * implementation, parameter type and alias. ProviderInfoResolver fills it by calling these setters
 * through BeanUtils, with each property name taken from the key side of a key=value line. Renaming
 * a property therefore changes the key that descriptor files must use.
 */
package com.torrerio.services.components.spi;

public class ProviderInfo {

    private String type;

    private String componentType;

    private String implementation;

    private String paramType;

    private String alias;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }

    public String getImplementation() {
        return implementation;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getParamType() {
        return paramType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

}
