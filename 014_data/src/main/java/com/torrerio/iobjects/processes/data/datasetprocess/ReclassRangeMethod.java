/*
 * Lists the two range-splitting modes for reclassification, each holding a fixed Chinese display
 * title that getTitle returns.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

/**
 * 分级设置生成模式 EQUALINTERVAL:等距分段,NATURALBREAKS: 自然间断分段
 *
 */
public enum ReclassRangeMethod {
	/**
	 * 等距分段
	 */
	EQUALINTERVAL("等距分段"),
	/**
	 * 自然间断分段
	 */
	NATURALBREAKS("自然间断分段");

	ReclassRangeMethod(String title) {
		this.title = title;
	}

	private final String title;

	public String getTitle() {
		return title;
	}

}
