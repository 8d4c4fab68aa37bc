package com.torrerio.services.protocols.wfs.v_1_0_0;

import java.io.Serializable;

/**
 * The status field is spelled stauts. It stays null until a status is assigned.
 */
public class TransactionResult implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * handle 属性
     */
    public String handle;
    
    /**
     * status 属性 可取 SUCCESS FAILED PARTIAL
     */
    public TransactionStatus stauts;
    
    /**
     * locator 属性
     */
    public String locator;
    
    /**
     * 结果信息
     */
    public String message;
}
