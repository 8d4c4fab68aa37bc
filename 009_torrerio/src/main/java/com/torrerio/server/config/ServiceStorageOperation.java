/*
 * A serializable description of one operation, recording a name, the kind of service entry it
 * applies to, and the operation type.
 */
package com.torrerio.server.config;

import java.io.Serializable;

/**
 * 操作描述
 */
public class ServiceStorageOperation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 名字
     */
    public String name;
    /**
     * 类型
     */
    public ServiceType type;
    /**
     * 操作类型
     */
    public OperationType operation;

}
