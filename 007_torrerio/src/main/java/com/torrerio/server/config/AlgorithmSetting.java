/*
 * Serializable pairing of an algorithm name with the class name of its implementation, compared by
 * both fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 自定义加密算法设置：算法名称及其实现类（com.torrerio.services.util.encryption.Cipher 的实现）的类名。
 */
public class AlgorithmSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public String algorithm;

    public String customImpl;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals an
        // AlgorithmSetting, even with the same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AlgorithmSetting that = (AlgorithmSetting) o;
        return new EqualsBuilder().append(algorithm, that.algorithm).append(customImpl, that.customImpl).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(algorithm).append(customImpl).toHashCode();
    }
}
