package com.torrerio.processing.jobserver.commontypes;

public class StreamingServiceInfo {
    public Object serviceName;
    public Object enabled;
}
