/*
 * Holds one allowed value of a described item together with the title shown for it. Two instances
 * are equal when both value and title match through StringUtils.stringEquals, and the hash is
 * built from the same two fields.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.Arrays;

public class DescribeSupportValue {
    private String value;
    private String title;

    /**
     * With no title given, the value doubles as the title.
     */
    public DescribeSupportValue(String value) {
        this.value = value;
        this.title = value;
    }

    public DescribeSupportValue(String value, String title) {
        this.value = value;
        this.title = title;
    }

    /**
     * 获取 value
     * @return value
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置 value
     * @param value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 获取 title
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置 title
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DescribeSupportValue)) {
            return false;
        }
        DescribeSupportValue supportValue = (DescribeSupportValue) obj;
        // Both fields must match; the same value under a different title counts as a different
        // entry.
        return StringUtils.stringEquals(this.value, supportValue.value) && StringUtils.stringEquals(this.title, supportValue.title);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode accepts null elements, so a null value or title does not throw here.
        return Arrays.hashCode(new String[]{this.value, this.title});
    }
}
