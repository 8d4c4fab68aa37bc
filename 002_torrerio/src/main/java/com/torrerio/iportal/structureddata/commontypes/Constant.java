package com.torrerio.iportal.structureddata.commontypes;

/**
 *<p>描述：常量工具类</p>
 *<p>功能：定义工具类所需常量属性</p>
 */
public class Constant {

	//常量类，私有化构造方法
	private Constant() {

	}

	//常量类，专门保存常量
	/**
	 * 表示统一结构化数据存储配置在数据库context中的名字
	 */
	public final static  String STRUCTUREDDATA_DATABASE_CONTEXT_NAME ="structureddata_storage_context";
	/**
	 * 字段名
	 */
	public static final String DATA_META_FIELD_FIELDNAMES = "fieldnames";
	/**
	 * 表字段
	 */
	public static final String DATA_META_FIELD_TABLEFIELDNAMES = "tablefieldnames";
	/**
	 * 类型
	 */
	public static final String DATA_META_FIELD_TYPE = "type";
	/**
	 * 字段类型
	 */
	public static final String DATA_META_FIELD_FIELDTYPES = "fieldtypes";
	/**
	 * 表名
	 */
	public static final String DATA_META_FIELD_TABLENAME = "tablename";





}
