/*
 * Holds an encryption spec's version, algorithm, key length and attributes, copied field by field
 * either from a CipherKeySetting or from another EncrptSpec.
 */
package com.torrerio.services.util;

import com.torrerio.server.config.CipherKeySetting;

public class EncrptSpec {
    public String version;
    public String algorithm;
    public int keyLength;
    public String attributes;
    
    
    public EncrptSpec(CipherKeySetting workKeySetting){
        this.version=workKeySetting.version;
        this.algorithm=workKeySetting.algorithm;
        this.keyLength=workKeySetting.keyLength;
        this.attributes=workKeySetting.attributes;
    }
    
    /**
     * Shallow copy: both objects share the same String values, but reassigning a public field on
     * one later does not change the other.
     */
    public EncrptSpec(EncrptSpec encrptSpec){
        this.version=encrptSpec.version;
        this.algorithm=encrptSpec.algorithm;
        this.keyLength=encrptSpec.keyLength;
        this.attributes=encrptSpec.attributes;
    }
}
