package com.torrerio.services.protocols.wfs.v_1_0_0;

/**
 * Distributed Computing Platform
 * <p>
 * 分布式计算平台 ，指明请求的方法（GET or POST） 和 请求的URL
 * </p>
 */
public class DCPType {
    
    /**
     * 请求方法 (GET POST)
     */
    public String methodName;
    /**
     * 请求地址
     */
    public String url;
    
    public DCPType() {
        super();
    }
    
    /**
     * 根据已有的DCPType 产生一个新的DCPType类，是一个与原对象一样的拷贝
     * 
     * @param dcpType
     */
    public DCPType(DCPType dcpType) {
        // A null source throws IllegalArgumentException with no message. Both fields are copied by
        // reference, so they may stay null.
        if (dcpType == null) {
            throw new IllegalArgumentException();
        }
        this.methodName = dcpType.methodName;
        this.url = dcpType.url;
    }
    
}
