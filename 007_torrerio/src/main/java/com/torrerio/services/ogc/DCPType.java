/*
 * Pairs a method name with a URL as two public String fields. It provides a copy constructor, and
 * equals and hashCode computed over both fields with the Commons Lang builders.
 */
package com.torrerio.services.ogc;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

/**
 *
 * XML 中接口名称及 URL 的结构体。
 * <p>
 *
 * 各字段含义参考规范，对应于XML中各继承了OWSType规范中定义类型的字段，其他的约束如String类型是否可为空、number类型的范围等请靠类型本身来约束。
 * 
 * <p>
 * 注意如果自己修改了该类，需重新生成hashcode和equals方法
 */
public class DCPType implements Serializable {
    private static final long serialVersionUID = 1L;

    public String methodName;
    public String url;

    public DCPType() {
        // 不用做任何事情
    }

    /**
     * A null source throws IllegalArgumentException; otherwise both references are copied.
     */
    public DCPType(DCPType src) {
        if (src == null) {
            throw new IllegalArgumentException();
        }
        this.methodName = src.methodName;
        this.url = src.url;
    }

    @Override
    public int hashCode() {
        // Seeds must both be odd, or HashCodeBuilder throws; the fields appended must stay the
        // same as those compared in equalTo.
        HashCodeBuilder hcb = new HashCodeBuilder(1181, 1183);
        hcb.append(this.methodName);
        hcb.append(this.url);
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    /**
     * Returns true because the superclass is Object; the super.equals branch applies only if the
     * class gains another parent.
     */
    private boolean preEqual(Object obj) {
        //如果继承了不是Object的类型不可以直接比较是否相等
        if (DCPType.class.getSuperclass().equals(Object.class)) {
            return true;
        } else {
            return super.equals(obj);
        }
    }

    private boolean equalTo(Object objToEqual) {
        //假设不用多态的方式来模拟
        DCPType o = null;
        // Null and unrelated types fail here, so equals returns false for them.
        if (objToEqual instanceof DCPType) {
            o = (DCPType) objToEqual;
        } else {
            return false;
        }
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.methodName, o.methodName);
        eb.append(this.url, o.url);
        return eb.isEquals();
    }
}
