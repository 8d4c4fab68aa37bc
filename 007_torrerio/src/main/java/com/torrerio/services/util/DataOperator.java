package com.torrerio.services.util;

import java.util.List;

/**
 * @Description 分布式数据访问类，负责对数据进行读写操作
 */
public interface DataOperator {

	/**
	 * 查询数据层指定前缀的名称
	 * 
	 * @param path
	 *            前缀
	 * @return 匹配的路径列表
	 */
	public List<String> listEntitiesPathsByPrefix(String path);

	/**
	 * 数据层下载，通过数据所在的路径
	 * 
	 * @param relativePath
	 *            relativePath 文件的路径，包含文件的后缀信息，例如 chinaDT/chinaDT.xml
	 * @return 数据层存储器中的字节数组
	 * @throws Exception
	 *             读取失败时
	 */
	public byte[] readEntitiesDataToByteArray(String relativePath) throws Exception;

	/**
	 * 数据层上传，通过数据所在的相对路径
	 * 
	 * @param relativePath
	 *            relativePath 包含文件的后缀信息，例如 chinaDT/chinaDT.xml，即xml保存在目录下的chinaDT文件夹里
	 * @param data
	 *            要写入的字节数组
	 * @throws Exception
	 *             写入失败时
	 */
	public void writeEntitiesDataFromByteArray(String relativePath, byte[] data) throws Exception;

	/* 	
	 * 判断数据是否存在
	 * @param relativePath 包含文件的后缀信息，例如 chinaDT/chinaDT.xml，即xml保存在目录下的chinaDT文件夹里
	 */
	public boolean isEntitiesExist(String relativePath);
}
