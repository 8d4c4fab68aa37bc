/*
 * Turns a page number into a record range and asks the subclass to fetch that range by start index
 * and count.
 */
package com.torrerio.sps.core.utils;

/**
 * The Class AbstractPaging.
 *
 */
public abstract class AbstractPaging<T> implements IPaging<T> {
    private final Class<T> dataType;

    /**
     * Stays 0 until setPageSize receives a positive value; zero or negative sizes are ignored.
     */
    private int pageSize = 0;

    public AbstractPaging(Class<T> dataType) {
        this.dataType = dataType;
    }

    @Override
    public Class<T> getDataType() {
        return this.dataType;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 获取通过指定的数据记录数量计算的总页数.
     *
     * @return 返回总数据页数
     */
    @Override
    public int getTotalPages() {
        return getPageNo(getTotalDataCount());
    }

    @Override
    public void setPageSize(int pageSize) {
        if (pageSize <= 0) {
            return;
        }

        this.pageSize = pageSize;
    }

    /**
     * 获取从指定起始索引开始的数据集合.
     *
     * @param start 数据记录的起始索引
     * @param pageSize 每页显示数据记录数量
     * @return 返回指定范围的数据记录信息.
     */
    protected abstract T[] getDatas(int start, int pageSize);

    /**
     * 获取指定页码的数据集合.
     *
     * @param pageNo 页码
     * @return 返回指定页码的数据记录信息.
     */
    @Override
    public T[] getDatas(int pageNo) {
        int startNo = getStartNo(pageNo);

        int curPageSize = getPageSize();
        // On the last page the count shrinks to the records that remain: if getStartNo gives 21
        // and the total is 25, curPageSize is 25 - 21 + 1 = 5.
        if (pageNo == getTotalPages()) {
            curPageSize = getTotalDataCount() - startNo + 1;
        }
        // The start number is treated as 1-based, so start 21 reaches the subclass as index 20.
        return getDatas(startNo - 1, curPageSize);
    }
}
