/*
 * Names the three ways a WMTS request can be encoded: key-value pairs, RESTful paths or SOAP.
 */
package com.torrerio.services.wmts;

/**
 * WMTS 请求编码方式。
 */
public enum WMTSRequestType {
    KVP, RESTful, SOAP
}
