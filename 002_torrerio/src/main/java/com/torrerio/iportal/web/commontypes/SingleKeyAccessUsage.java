/*
 * Access usage figures for one key, with its id and count type.
 */
package com.torrerio.iportal.web.commontypes;

public class SingleKeyAccessUsage extends AccessUsage {
    /**
     * 密钥id
     */
    public int keyId;

    /**
     * 密钥类型
     */
    public KeyInfo.MaxCountType maxCountType;
}
