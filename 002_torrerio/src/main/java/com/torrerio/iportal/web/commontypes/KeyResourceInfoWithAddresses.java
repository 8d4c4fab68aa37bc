/*
 * id is a primitive int, so it reads 0 when unset.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 密钥关联的资源及其访问地址。
 */
public class KeyResourceInfoWithAddresses {
    public int id;
    public String name;
    public List<String> addresses;
}
