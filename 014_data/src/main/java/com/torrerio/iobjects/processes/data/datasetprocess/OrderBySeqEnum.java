/*
 * Defines the two SQL sort directions, ASC with value 0 and DESC with value 1, as the only
 * instances, and labels each through a resource key.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.iobjects.processes.data.utils.InternalResource;

/**
 * 
 * SQL 排序方式枚举类
 *
 */
public class OrderBySeqEnum extends com.torrerio.data.Enum{
	/**
	 * 升序
	 */
	public static final OrderBySeqEnum ASC = new OrderBySeqEnum(0,0);
	/**
	 * 降序
	 */
	public static final OrderBySeqEnum DESC = new OrderBySeqEnum(1,1);
	
	private OrderBySeqEnum(int value, int ugcValue) {
		super(value, ugcValue);
	}
	public String getTitle(){
		return this.toString();
	}
	@Override
	public String toString(){
		if(this == ASC){
			return InternalResource.getString("SortSeqASC");
		}
		else
		{
			// Only DESC reaches here, because the private constructor allows no other instances.
			return InternalResource.getString("SortSeqDESC");
		}
	}
}
