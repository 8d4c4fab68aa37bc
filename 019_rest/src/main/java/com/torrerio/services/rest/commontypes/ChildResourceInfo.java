/*
 * Serializable holder whose public fields describe one child resource: name, path, resource type
 * and configuration id. All fields start null.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * 子资源的描述：名称、访问路径、资源类型和资源配置 ID。
 */
public class ChildResourceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String path;
    public ResourceType resourceType;
    public String resourceConfigID;

    public ChildResourceInfo() {
    }
}
