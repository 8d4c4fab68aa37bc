/*
 * Maps a service type or a path to the work key ID used for it, and lists URLs when the type is a
 * path.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.List;

public class WorkKeyToServiceTypeSetting implements Serializable {

    private static final long serialVersionUID = 4712736900085337570L;
    // 服务类型，或者路径
    public String typeName;
    // 工作密钥id
    public String keyID;
    // 当服务类型为路径类型时，列举的路径
    public List<String> urls;

}
