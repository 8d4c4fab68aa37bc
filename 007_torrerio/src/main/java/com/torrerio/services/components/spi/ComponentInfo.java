package com.torrerio.services.components.spi;

/**
 * 组件信息描述类。
 */
public class ComponentInfo {

    /**
     * These property names are the keys ComponentInfoResolver sets through BeanUtils, so renaming
     * a setter changes the file format.
     */
    private String type;
    private String builder;
    /**
     * Holds several interface types separated by ';'.
     */
    private String serviceTypes;
    private String paramType;
    private String implementation;

    private String alias;

    /**
     * 设置组件类型
     *
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取组件类型
     *
     * @return 组件类型
     */
    public String getType() {
        return type;
    }
    /**
     * 设置组件的实现，为 Java 类完全限定名
     *
     * @param implementation
     *            组件的实现
     */
    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }

    /**
     * 获取组件的实现，为 Java 类完全限定名
     *
     * @return 组件的实现
     */
    public String getImplementation() {
        return implementation;
    }

    /**
     * 获取组件支持的服务接口类型
     */
    public String[] getSupportedInterfaceTypes() {
        // Returns null, not an empty array, when no service types are set. For example, "a;;b"
        // gives {"a", "", "b"}, and a trailing ';' is dropped.
        String[] types = null;
        if (this.serviceTypes!=null) {
            types = this.serviceTypes.split(";");
        }

        return types;
    }

    /**
     * 设置参数类型
     *
     * @param paramType
     *            设置参数类型
     */
    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    /**
     * 获取参数类型
     */
    public String getParamType() {
        return paramType;
    }

    /**
     * 设置服务接口类型
     *
     * @param interfaceTypes
     *            接口类型
     */
    public void setServiceTypes(String interfaceTypes) {
        this.serviceTypes = interfaceTypes;
    }

    /**
     * 获取服务接口类型
     */
    public String getServiceTypes() {
        return serviceTypes;
    }

    /**
     * 设置组件的创建器
     *
     * @param builder
     *            builder
     */
    public void setBuilder(String builder) {
        this.builder = builder;
    }

    /**
     * 获取组件的创建器的实现类名
     */
    public String getBuilder() {
        return builder;
    }

    /**
     * 获取组件的别名
     */
    public String getAlias() {
        return alias;
    }

    /**
     * 设置组件的别名
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }
}
