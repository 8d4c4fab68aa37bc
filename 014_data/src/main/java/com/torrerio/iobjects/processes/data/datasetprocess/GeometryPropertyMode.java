/*
 * Offers two modes for writing geometry information, ADD and UPDATE with value and ugcValue 1 and
 * 2, each labelled through a lookup in the processes_data_resources bundle.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.iobjects.processes.data.utils.InternalResource;

/**
 * 几何对象信息模式枚举类。包含增加字段和更新字段两种模式。
 */
public class GeometryPropertyMode extends
		com.torrerio.data.Enum {
	/**
	 * 增加字段和字段值
	 */
	public static final GeometryPropertyMode ADD = new GeometryPropertyMode(1, 1);
	/**
	 * 更新字段值
	 */
	public static final GeometryPropertyMode UPDATE = new GeometryPropertyMode(2, 2);

	/**
	 * Protected, so a subclass may create further instances; toString leaves their label as the
	 * empty default.
	 */
	protected GeometryPropertyMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	@Override
	public String toString(){
		String result = "";
		if (this == ADD) {
			result =  InternalResource.loadString("",
					"Add", "processes_data_resources");
		} else if (this == UPDATE) {
			result =  InternalResource.loadString("",
					"Update", "processes_data_resources");
		}
		return result;
	}

	public String getTitle() {
		return toString();
	}
}
