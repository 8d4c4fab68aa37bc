/*
 * Carries an event source plus one Dataset reference, stored at construction and returned
 * unchanged by getDataset.
 */
package com.torrerio.data;

import java.util.EventObject;

public class DatasetLockChangedEvent extends EventObject {

	private Dataset dataset;
	

	public DatasetLockChangedEvent(Object source,Dataset dataset)
	{
		super(source);
		this.dataset = dataset;
	}

	/**
	 * 获取数据集对象
	 * 
	 * @return 数据集对象
	 */
	public Dataset getDataset() {
		return this.dataset;
	}

}
