package com.torrerio.server.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The calls recorded while one request was handled: the request (URI and query) and an info per
 * proxied call, numbered in call order by infoCount.
 */
public class RequestPerformanceRecord {
    public String request;
    public List<InvocationInfo> infos = Collections.synchronizedList(new ArrayList<InvocationInfo>());
    public int infoCount;
}
