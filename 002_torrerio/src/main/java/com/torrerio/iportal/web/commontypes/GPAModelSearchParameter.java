/*
 * Resource search filter for models that adds a sort key and a choice of which of name, user name
 * and nickname to filter on.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Arrays;
import java.util.Objects;

public class GPAModelSearchParameter extends ResourceSearchParameter {
    private static final long serialVersionUID = 2023022100L;
    public GPAModelOrderBy orderBy;
    /**
     * 过滤字段: 模型名称 用户名称 用户昵称
     */
    public FilterField[] filterFields;

    public enum GPAModelOrderBy {
        NAME,
        USERNAME, // 用户名
        CREATETIME,
        NICKNAME, // 昵称
        UPDATETIME,
        VISITCOUNT, // 浏览量
        DOWNLOADCOUNT // 下载量
    }

    public enum FilterField {
        NAME, // 模型名称
        USERNAME, // 用户名称
        NICKNAME // 用户昵称
    }

    public GPAModelSearchParameter() {
        super();
    }

    /**
     * Hands the given parameter to the superclass constructor; orderBy and filterFields start
     * null.
     */
    public GPAModelSearchParameter(ResourceSearchParameter resourceSearchParameter) {
        super(resourceSearchParameter);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GPAModelSearchParameter that = (GPAModelSearchParameter) o;
        // Arrays.equals is order-sensitive, so [NAME, USERNAME] differs from [USERNAME, NAME]; two
        // null arrays count as equal.
        return orderBy == that.orderBy && Arrays.equals(filterFields, that.filterFields);
    }

    @Override
    public int hashCode() {
        // Objects.hash gives 31*(31+superHash) plus the orderBy hash, which is 0 when orderBy is
        // null. The array hash is then folded in with one more multiply by 31, and a null array
        // adds 0.
        int result = Objects.hash(super.hashCode(), orderBy);
        result = 31 * result + Arrays.hashCode(filterFields);
        return result;
    }
}
