package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 使用字符串 ID 进行操作的对象的编辑结果。
 */
public class StringIDEditResult extends EditResult {

    private static final long serialVersionUID = 1L;


    /**
     * 编辑对象的 ID 组成的 String 类型数组。
     */
    public String[] stringIds;


    /**
     * 构造方法，一般由服务端调用，客户端请不要使用。
     */
    public StringIDEditResult() {
    }

    /**
     * 拷贝构造方法
     * @param esEditResult 编辑结果对象
     */
    public StringIDEditResult(StringIDEditResult esEditResult) {
        super(esEditResult);
        // The array reference is shared, not copied, so changing an element through one instance
        // shows through the other.
        stringIds = esEditResult.stringIds;
    }


    /**
     * 返回此编辑结果的字符串表示，附带 ID 的个数。
     *
     * @return 表示该对象的字符串
     */
    @Override
    public String toString() {
        int i = 0;
        if (this.stringIds != null) {
            i = this.stringIds.length;
        }
        // Only the number of IDs is appended. With three IDs the text ends in ", 3", and a null
        // array gives ", 0".
        return super.toString() + ", " + i;
    }

    /**
     * 重写 hashcode 方法。
     *
     * @return 返回对象的 hashcode 值。
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(15, 17)
                .appendSuper(super.hashCode())
                .append(this.stringIds)
                .toHashCode();
    }

    /**
     * 重写 equals 方法。
     *
     * @param obj 要进行比较的对象
     * @return 如果与给定对象相等返回 true，否则返回 false
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StringIDEditResult)) {
            return false;
        }
        StringIDEditResult other = (StringIDEditResult) obj;
        // Arrays compare element by element, so two results holding distinct arrays of equal IDs
        // are equal. The superclass fields must match as well.
        return new EqualsBuilder()
                .appendSuper(super.equals(other))
                .append(this.stringIds, other.stringIds)
                .isEquals();
    }
}
