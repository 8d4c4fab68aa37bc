/*
 * Reports the result of a Transaction: one InsertResult for each Insert that produced ids, plus a
 * single overall TransactionResult. That result is created up front, so it is never null on a
 * fresh object.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表示一个对数据库进行事务操作之后的一个返回信息，有可能包含插入要素的id集合（insertResult成员），和对请求响应情况
 * 
 */
public class TransactionResponse implements Serializable {
    private static final long serialVersionUID = 5414282325618555374L;

    /**
     * 插入要素的id 当存在多个insert请求，就对应着该节点的多个元素（insertResult节点）
     */
    public List<InsertResult> insertResult = new ArrayList<InsertResult>();

    /**
     * 请求是否成功
     */
    public TransactionResult transactionResult = new TransactionResult();
}
