/*
 * Carries a resource as raw bytes, a URI, or both, in public fields without validation.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class ResourceResult implements Serializable {
    private static final long serialVersionUID = -5667170485780550424L;
    /**
     * 二进制资源文件
     */
    public byte[] resourceData;
    /**
     * 资源 URI
     */
    public String resourceURI;
}
