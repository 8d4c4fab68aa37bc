/*
 * Serializable output settings for a buffer. Two flags choose whether buffers are unioned and
 * whether attributes are kept, and a DataReturnOption starts as a fresh default instance. The copy
 * constructor copies the flags and copies the return option through its own copy constructor.
 * equals and hashCode cover these three fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import javax.validation.Valid;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 缓冲区结果属性设置类。
 * </p>
 * <p>
 * 用于控制缓冲区分析结果的属性值。
 * </p>
 */
public class BufferResultSetting implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 多个缓冲区之间是否相互裁剪/融合，默认值为 false。
     */
    public boolean isUnion;

    /**
     * 是否属性保留，默认值为 false
     */
    public boolean isAttributeRetained;

    /**
     * 数据返回设置。
     */
    @Valid
    public DataReturnOption dataReturnOption = new DataReturnOption();

    /**
     * 构造函数
     */
    public BufferResultSetting() {
    }

    /**
     * 拷贝构造函数
     *
     * 构造新的缓冲区结果属性设置。
     *
     * @param bufferResultSetting
     *            缓冲区结果属性设置
     */
    public BufferResultSetting(BufferResultSetting bufferResultSetting) {
        // A null source is rejected with a localized IllegalArgumentException that names this
        // class.
        if (bufferResultSetting == null) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("constructor.argument.null", BufferResultSetting.class.getName()));
        }

        this.isUnion = bufferResultSetting.isUnion;
        this.isAttributeRetained = bufferResultSetting.isAttributeRetained;
        // If the source option is null, the default instance made by the field initializer stays,
        // so the copy holds a default DataReturnOption rather than null.
        if (bufferResultSetting.dataReturnOption != null) {
            this.dataReturnOption = new DataReturnOption(bufferResultSetting.dataReturnOption);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Identity returns true at once; otherwise preEqual and equalTo must both hold.
        return obj == this
                || preEqual(obj) && equalTo(obj);
    }

    /**
     * The superclass is Object, so this always returns true and Object.equals is never consulted.
     */
    private boolean preEqual(Object obj) {
        return BufferResultSetting.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    /**
     * Returns false for null or a foreign type. It then compares both flags and delegates the
     * return option to DataReturnOption.equals.
     */
    private boolean equalTo(Object objToEqual) {
        BufferResultSetting other = null;
        if (!(objToEqual instanceof BufferResultSetting)) {
            return false;
        }
        other = (BufferResultSetting) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.isUnion, other.isUnion);
        builder.append(this.isAttributeRetained, other.isAttributeRetained);
        builder.append(this.dataReturnOption, other.dataReturnOption);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {

        // Hashes the same three fields as equalTo, seeded with the odd pair 1251/1253.
        HashCodeBuilder builder = new HashCodeBuilder(1251, 1253);
        builder.append(this.isUnion);
        builder.append(this.isAttributeRetained);
        builder.append(this.dataReturnOption);

        return builder.toHashCode();
    }
}
