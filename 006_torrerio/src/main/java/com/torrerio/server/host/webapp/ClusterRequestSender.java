/*
 * Takes the servlet request, the response and the prepared Restlet request in one parameter
 * object, plus the origin attributes. Delivery failures surface as IOException.
 */
package com.torrerio.server.host.webapp;

import java.io.IOException;
import java.util.Map;

/**
 * 把请求转发给集群成员，并把应答写回
 */
public interface ClusterRequestSender {
    void sendRequest(ClusterRequestSenderParam param, Map<String, Object> clusterAtts) throws IOException;
}
