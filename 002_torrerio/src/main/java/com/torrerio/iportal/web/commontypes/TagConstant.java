/*
 * Holds fixed tag strings, each equal to its constant's name.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 标签类型为SYSTEM_TAG的常量
 */
public final class TagConstant {

    /**
     * 标识服务已被选择的标签
     */
    public static final String SYSTEM_TAG_PICKED = "SYSTEM_TAG_PICKED";

    /**
     * 由jdbc获取的数据
     */
    public static final String SYSTEM_TAG_JDBC_DATA = "SYSTEM_TAG_JDBC_DATA";

    /**
     * The private constructor blocks instantiation.
     */
    private TagConstant(){}
}
