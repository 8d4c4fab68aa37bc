/*
 * Plain holder of a service's address, names, interface and component types, status, timestamps
 * and encryption details. Status starts as OK.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.util.encryption.SecretKeyInfo;

public class ServiceMetaInfo {
    public String url;
    public String alias;
    public String name;

    public String interfaceType;

    public String componentType;

    public String status = "OK";

    public String[] additions;

    public String createTime;
    public String modifyTime;

    public SecretKeyInfo serviceEncryptInfo;
}
