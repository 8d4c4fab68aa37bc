package com.torrerio.iobjects.processes.data.extractmetadata.type;

import com.torrerio.data.Recordset;

/**
 * A metadata record that can write itself into a Recordset. addToRecordset returns a boxed
 * Boolean, so a caller should not assume it is non-null.
 */
public interface IMetadata {
	
	/**
	 * 获取属性名列表.
	 * 
	 * @return 属性名列表.
	 */
	public abstract String[] getValueNames();
	
	/**
	 * 获取属性值列表.
	 * 
	 * @return 属性值列表.
	 */
	public abstract Object[] getValues();
	
	/**
	 * 添加元数据
	 * 
	 * @param _recordset 要记录metadata的记录集
	 * @return 是否添加成功.
	 */
	public Boolean addToRecordset(Recordset _recordset);
	
	/**
	 * 设置dataID字段
	 * 
	 * 
	 */
	public void setDataID(Long dataID);
	
	/**
	 * 设置UserID字段
	 * @param UserID
	 */
	public void setUserID(Long UserID);
	
	/**
	 * 设置连接字符串字段
	 * @param connection
	 */
	public void setConnection(String connection);
	
	/**
	 * Counterpart of setConnection.
	 */
	public String getConnection();
}
