/*
 * Pairs a field name with an OrderBySeqEnum direction; both start null and change only through the
 * setters, which check nothing.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

public class OrderByField {
	/**
	 * 排序字段名
	 */
	private String field;
	/**
	 * 排序顺序
	 */
	private OrderBySeqEnum seq;
	
	public String getField() {
		return field;
	}



	public void setField(String field) {
		this.field = field;
	}



	public OrderBySeqEnum getSeq() {
		return seq;
	}



	public void setSeq(OrderBySeqEnum seq) {
		this.seq = seq;
	}
}
