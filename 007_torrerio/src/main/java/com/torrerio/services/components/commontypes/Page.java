/*
 * Holds one page of a paged result along with what is needed to move between pages: the items, the
 * total record count, the 1-based page number, the page size, the page count and the query object
 * that produced the page. Nothing keeps totalPage up to date when the other fields change, so
 * callers set total and pageSize and then call calculateTotalPage. equals and hashCode cover all
 * six fields, including totalPage.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.List;

/**
 * 分页结果
 */
public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 当前页的内容
     */
    public List<T> content;

    /**
     * 总记录数
     */
    public int total;

    /**
     * 当前页码，从 1 开始
     */
    public int currentPage = 1;

    /**
     * 每页记录数
     */
    public int pageSize;

    /**
     * 总页数
     */
    public int totalPage;

    /**
     * 查询参数
     */
    public Object searchParameter;

    public Page() {
        super();
    }

    /**
     * 由 total 与 pageSize 计算总页数；pageSize 不大于 0 时总页数为 0。
     */
    public void calculateTotalPage() {
        // Keeps the division below from dividing by a zero or negative page size.
        if (pageSize <= 0) {
            totalPage = 0;
        } else {
            // Rounds up. With total 21 and pageSize 10 this gives (21 + 9) / 10 = 3, and total 0
            // gives 0. The sum is computed in int, so the result holds only while total + pageSize
            // - 1 fits in an int.
            totalPage = (total + pageSize - 1) / pageSize;
        }
    }

    public Object getSearchParameter() {
        return searchParameter;
    }

    public void setSearchParameter(Object searchParameter) {
        this.searchParameter = searchParameter;
    }

    public Page(Page other) {
        // The list is copied into a new ArrayList, so adding or removing items in one page leaves
        // the other alone. The items themselves and searchParameter are shared between the two
        // pages.
        this.content = other.content == null ? null : new java.util.ArrayList<>(other.content);
        this.total = other.total;
        this.currentPage = other.currentPage;
        this.pageSize = other.pageSize;
        this.totalPage = other.totalPage;
        this.searchParameter = other.searchParameter;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Page rhs = (Page) obj;
        return new EqualsBuilder()
                .append(this.content, rhs.content)
                .append(this.total, rhs.total)
                .append(this.currentPage, rhs.currentPage)
                .append(this.pageSize, rhs.pageSize)
                .append(this.totalPage, rhs.totalPage)
                .append(this.searchParameter, rhs.searchParameter).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2355, 2357)
                .append(this.content)
                .append(this.total)
                .append(this.currentPage)
                .append(this.pageSize)
                .append(this.totalPage)
                .append(this.searchParameter).toHashCode();
    }
}
