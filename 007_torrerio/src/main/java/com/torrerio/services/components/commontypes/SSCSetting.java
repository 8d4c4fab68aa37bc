/*
 * Holds scale-control settings: the S57 level field name, the control file path, and two flags,
 * one for enabling the feature and one for generating the file during publishing. The copy
 * constructor copies all four values, and equals and hashCode cover the same four fields using the
 * org.apache.commons.lang builders.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @Description: 配置比例尺控制服务参数
 */
public class SSCSetting implements Serializable {

    private static final long serialVersionUID = -5444298454560548760L;

    // S57等级字段的名称
    public String levelField;

    // sscPath 比例尺控制文件路径
    public String sscPath;

    // 表示是否启用比例尺控制服务 true or false
    public boolean enabled;

    // 是否在服务发布期间生成ssc文件
    public boolean autoGenerateSsc;

    public SSCSetting() {

    }

    /**
     * The argument must not be null, because reading its first field would throw
     * NullPointerException.
     */
    public SSCSetting(SSCSetting sscAnalyst) {
        this.levelField = sscAnalyst.levelField;
        this.sscPath = sscAnalyst.sscPath;
        this.enabled = sscAnalyst.enabled;
        this.autoGenerateSsc = sscAnalyst.autoGenerateSsc;
    }

    @Override
    public boolean equals(Object objToEqual) {
        // instanceof is false for null, so this line also rejects a null argument without a
        // separate check.
        if (!(objToEqual instanceof SSCSetting)) {
            return false;
        }
        SSCSetting rhs = (SSCSetting) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.levelField, rhs.levelField);
        equalsBuilder.append(this.sscPath, rhs.sscPath);
        equalsBuilder.append(this.enabled, rhs.enabled);
        equalsBuilder.append(this.autoGenerateSsc, rhs.autoGenerateSsc);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // The no-argument HashCodeBuilder uses its default seeds of 17 and 37.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(this.levelField);
        hashCodeBuilder.append(this.sscPath);
        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.autoGenerateSsc);
        return hashCodeBuilder.toHashCode();
    }

}
