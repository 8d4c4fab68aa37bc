/*
 * A mutable record of one proxied method call: its cost, method description, error flag and
 * position within the request. The copy constructor copies all four fields, and equals and
 * hashCode use the same four fields, so a copy equals its source.
 */
package com.torrerio.server.impl;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 记录一次方法调用信息
 */
public class InvocationInfo {
    /**
     * 近似耗费时间
     */
    public long cost;

    /**
     * 被调用方法的描述
     */
    public String methodDescription;

    /**
     * 是否抛出异常
     */
    public boolean error;

    /**
     * 该次调用在当前请求记录中的次序号
     */
    public int index;

    public InvocationInfo() {

    }

    public InvocationInfo(InvocationInfo invocationInfo) {
        this.methodDescription = invocationInfo.methodDescription;
        this.index = invocationInfo.index;
        this.error = invocationInfo.error;
        this.cost = invocationInfo.cost;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InvocationInfo)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        InvocationInfo in = (InvocationInfo) obj;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(cost, in.cost);
        eb.append(methodDescription, in.methodDescription);
        eb.append(error, in.error);
        eb.append(index, in.index);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder takes an odd initial value and an odd multiplier; fixed constants keep
        // hash codes the same from run to run.
        HashCodeBuilder hcb = new HashCodeBuilder(1408071613, 1408071615);
        hcb.append(cost);
        hcb.append(methodDescription);
        hcb.append(error);
        hcb.append(index);
        return hcb.toHashCode();
    }
}
