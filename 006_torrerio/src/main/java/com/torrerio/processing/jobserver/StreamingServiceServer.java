package com.torrerio.processing.jobserver;

import java.util.List;

import com.torrerio.processing.jobserver.commontypes.StreamingServiceInfo;

/**
 * The streaming service server of an extension web application; the server finds it in the
 * servlet context and lists its services.
 */
public interface StreamingServiceServer {
    List<StreamingServiceInfo> listService();
}
