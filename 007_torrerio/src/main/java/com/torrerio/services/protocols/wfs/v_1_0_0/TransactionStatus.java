package com.torrerio.services.protocols.wfs.v_1_0_0;

/**
 * ClassName: TransactionStatus <br/> Function: 事务执行的返回状态，包括成功，失败和部分成功部分失败
 * 
 */
public enum TransactionStatus {
    /**
     * 全部成功
     */
    SUCCESS,
    /**
     * 全部失败
     */
    FAILED,
    /**
     * 部分成功部分失败
     */
    PARTIAL;
}
