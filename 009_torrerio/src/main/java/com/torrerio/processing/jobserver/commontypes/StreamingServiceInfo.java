package com.torrerio.processing.jobserver.commontypes;

import java.io.Serializable;

/**
 * A streaming service: its name and whether it is enabled.
 */
public class StreamingServiceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String serviceName;
    public boolean enabled;
}
