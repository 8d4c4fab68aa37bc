package com.torrerio.sps.core.utils;

/**
 * 分页接口
 */
public interface IPaging<T> {

	// 数据类型
	public Class<T> getDataType();

	// 每页数量
	public int getPageSize();

	// 总页数
	public int getTotalPages();

	// 设置分页数量
	public void setPageSize(int pageSize);

	// 数据总数量
	public int getTotalDataCount();
	
	/**
	 * 通过页号得到数据号
	 * 
	 * @param pageNo 页号从1开始
	 * @return 数据号，从1开始
	 */
	public default int getStartNo(int pageNo) {
		// 页号小于或等于0时，数据号返回1
		if (pageNo <= 0) {
			return 1;
		}
		// A page number at or past the last page maps to the start of the last page. For example,
		// 3 pages of 10 items gives 21.
		int pageCount = getTotalPages();
		// 页号比最大页号还大
		if (pageNo >= pageCount) {
			// 如果是0页
			if (pageCount == 0) {
				return 1;
			}
			// 返回最后一页的记录号
			return (pageCount - 1) * getPageSize() + 1;
		} else {
			return ((pageNo - 1) * getPageSize() + 1);
		}
	};

	/**
	 * 数据号得到页号
	 * 
	 * @param dataNo 数据号
	 * @return 页号
	 */
	public default int getPageNo(int dataNo) {
		if (dataNo <= 0) {
			// 如果数据号为0，则认为是0页
			return 0;
		}
		int ps = getPageSize();
		// This rounds up. With a page size of 10, item 20 is on page 2 and item 21 is on page 3.
		if (dataNo % ps == 0) {
			return dataNo / ps;
		}
		return dataNo / ps + 1;
	};
	
	
	/**
	 * 根据源数据编号，返回编号数据集
	 * @param sourceNo
	 * @return
	 */
	public T[] getDatas(int sourceNo);

	/**
	 * 清除缓存等相关信息
	 */
	default void clear() {
	}
}
