/*
 * Carries one field-renaming request: the source field names, the new names they map to, and the
 * ID of the dataset the fields belong to. The constructor and setters keep the given array
 * references, so later changes a caller makes to those arrays show through the getters.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

public class FieldMapping {
	/**
	* 映射源字段列表 
	*/
	private String[] sourceFields; 
	/**
	* 新的字段列表 
	*/
	private String[] targetFields; 
	/**
	* 分组字段所属的数据集 ID 
	*/
	private int datasetId;
	public FieldMapping(String[] sourceFields,String[] targetFields,int datasetId){
		this.sourceFields = sourceFields;
		this.targetFields = targetFields;
		this.datasetId = datasetId;
	}
	public int getDatasetId() {
		return datasetId;
	}
	public void setDatasetId(int datasetId) {
		this.datasetId = datasetId;
	}
	public String[] getSourceFields() {
		return sourceFields;
	}
	public void setSourceFields(String[] sourceFields) {
		this.sourceFields = sourceFields;
	}
	public String[] getTargetFields() {
		return targetFields;
	}
	public void setTargetFields(String[] targetFields) {
		this.targetFields = targetFields;
	}
	
	
}
