/*
 * Search parameters for access keys, on top of the shared SearchParameter. They cover owner name
 * or names, key types, key ids, a visit-count range, tags and a sort key. equals and hashCode
 * cover all eight fields declared here together with the parent results.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 用于获取Permanent Key 信息的检索参数类。
 */
public class KeySearchParameter extends SearchParameter {

    private static final long serialVersionUID = 1L;

    /**
     * 【可选】自定义key的拥有者
     */
    public String userName;

    /**
     * 【可选】自定义key的所属用户
     */
    public String[] userNames;

    /**
     * 【可选】要搜索的Key的类型
     */
    public KeyInfo.KeyType[] types;

    /**
     * 【可选】要搜索的key
     */
    public transient List<Integer> ids;

    /**
     * 【可选】检索过滤的key访问次数开始值
     */
    public Long visitStart;

    /**
     * 【可选】检索过滤的key访问次数结束值
     */
    public Long visitEnd;

    /**
     * 排序选项
     */
    public static enum KeyOrderBy {

        /**
         * 根据密钥名称排序
         */
        NAME,

        /**
         * 根据密钥的访问次数排序
         */
        VISITCOUNT,
        
        /**
         * 根据密钥的用户名称排序
         */
        USERNAME
    }

    /**
     * 【可选】排序用的属性
     */
    public KeyOrderBy orderBy;

    /**
     * 标签
     */
    public String[] tags;

    /**
     * 构造函数
     */
    public KeySearchParameter() {
    }

    /**
     * 构造函数
     * 
     * @param userName
     *            密钥拥有者的用户名
     */
    public KeySearchParameter(String userName) {
        // Every other filter keeps its default of null.
        this.userName = userName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        KeySearchParameter that = (KeySearchParameter) o;
        // Arrays are compared element by element, so tags {"a","b"} in two separate arrays match
        // but {"b","a"} does not. ids is transient, so it is absent after Java serialization yet
        // still counted here.
        return new EqualsBuilder().appendSuper(super.equals(o)).append(userName, that.userName).append(types, that.types)
                .append(ids, that.ids).append(visitStart, that.visitStart).append(visitEnd, that.visitEnd).append(orderBy, that.orderBy)
                .append(userNames, that.userNames).append(tags, that.tags).isEquals();
    }

    @Override
    public int hashCode() {
        // Seeds 1011 and 1013 are odd, as HashCodeBuilder demands. Arrays hash by content, which
        // matches equals.
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode()).append(userName).append(types).append(ids).append(visitStart)
                .append(visitEnd).append(orderBy).append(userNames).append(tags).toHashCode();
    }
}
