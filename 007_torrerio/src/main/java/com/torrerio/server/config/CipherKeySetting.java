/*
 * Describes one cipher key for serialization, including as the XStream element serviceKeySetting:
 * its ID, version, attributes, algorithm name and key length. The defaults AES and 256 are set in
 * the constructor and applied again by the getters, which use them when algorithm is null or
 * keyLength is not positive. equals and hashCode read those two fields through the getters, so an
 * instance with keyLength 0 equals one with 256 and has the same hash.
 */
package com.torrerio.server.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 密钥设置对象
 */
@XStreamAlias("serviceKeySetting")
public class CipherKeySetting implements Serializable {

    // 用于标记密钥的唯一标记值
    public String keyID;

    // 用于标记密钥版本号
    public String version;

    // 用于设置或读取属性
    public String attributes;

   // 设置获取加密算法类型。
    public String algorithm;
    
    // 密钥的长度
    public int keyLength;

    /**
     * 创建 CipherKeySetting 的一个新实例。
     */
    public CipherKeySetting() {
        algorithm = EncryptionAlgorithm.AES.toString();
        keyLength = 256;
    }

    /**
     * 使用指定的 CipherKeySetting 初始化 CipherKeySetting 的一个新实例。
     *
     * @param CipherKeySetting CipherKeySetting
     */
    public CipherKeySetting(CipherKeySetting CipherKeySetting) {
        // The source must not be null. All copied fields are strings or an int, so the copy shares
        // no mutable state with the source.
        this.algorithm = CipherKeySetting.algorithm;
        this.keyLength = CipherKeySetting.keyLength;
        this.keyID = CipherKeySetting.keyID;
        this.version = CipherKeySetting.version;
        this.attributes = CipherKeySetting.attributes;
    }

    /**
     * 创建 CipherKeySetting 的一个新拷贝实例。
     *
     * @return CipherKeySetting CipherKeySetting
     */
    public CipherKeySetting copy() {
        return new CipherKeySetting(this);
    }

    /**
     * 获取加密算法类型
     *
     * @return String 加密算法类型，未设置时为 AES
     */
    public String getAlgorithm() {
        if(this.algorithm == null) {
            return EncryptionAlgorithm.AES.toString();
        }
        return this.algorithm;
    }

    /**
     * 获取密钥的长度
     * @return int 密钥长度，未设置时为 256
     */
    public int getKeyLength() {
        // Example: -1 or 0 gives 256, while 128 gives 128.
        if(this.keyLength <= 0) {
            return 256;
        }
        return this.keyLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Compares exact classes, so an instance of a subclass never equals a plain
        // CipherKeySetting.
        if (o == null || getClass() != o.getClass())
            return false;

        CipherKeySetting that = (CipherKeySetting) o;

        return new EqualsBuilder()
                .append(this.getKeyLength(), that.getKeyLength())
                .append(this.keyID, that.keyID)
                .append(this.version, that.version)
                .append(this.attributes, that.attributes)
                .append(this.getAlgorithm(), that.getAlgorithm())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // The order differs from equals, but the same five normalized values feed both, so equal
        // objects hash alike.
        return new HashCodeBuilder(17, 37).
                append(this.keyID).
                append(this.version).
                append(this.attributes).
                append(this.getAlgorithm()).
                append(this.getKeyLength()).
                toHashCode();
    }
}
