/*
 * Sent in serialized form, so paramType must be a class the receiving side can load.
 */
package com.torrerio.server.rpc;

import java.io.Serializable;

/**
 * 描述注入回调时要调用的方法（方法名与唯一参数的类型）
 */
public class MethodInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public Class paramType;
}
