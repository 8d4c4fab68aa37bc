package com.torrerio.server.master;

/**
 * 用于指示 bean 之间的依赖关系
 */
public class BeanDependence {
    public String name;
    public String as;

    /**
     * @param paramName bean 的名称
     * @param paramAs 对应成员变量的名称
     */
    public BeanDependence(String paramName, String paramAs) {
        super();
        name = paramName;
        as = paramAs;
    }

    /**
     * bean 的名称和对应的成员变量的名称相同时，直接用这个构造函数
     */
    public BeanDependence(String paramName) {
        // Shorthand for when the bean name and the member name are the same string.
        this(paramName, paramName);
    }
}
