/*
 * Lists the same two range-splitting modes, but each title is read by key from the
 * processes_data_resources bundle when the enum constants are first initialized.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.iobjects.processes.utils.ProcessesProperties;

/**
 * 分级设置生成模式
 */
public enum ReclassRangeMode {
	/**
	 * 等距分段
	 */
	EQUALINTERVAL(ProcessesProperties.getString("processes_data_resources", "String_EqualInterval")),
	/**
	 * 自然间断分段
	 */
	NATURALBREAKS(ProcessesProperties.getString("processes_data_resources", "String_NaturalBreaks"));

	ReclassRangeMode(String title) {
		this.title = title;
	}

	private final String title;

	public String getTitle() {
		return title;
	}

}
