package com.torrerio.iportal.web.components;

import java.io.InputStream;
import java.util.List;

/**
 * 文件服务器接口
 */
public interface FileStorageComponent {

	/**
	 * 创建文件,并返回fileStorageId
	 * 
	 * @param is
	 * @return
	 */
	public String create(InputStream is, long length);

	/**
	 * 保存文件
	 * 
	 * @param fileStorageId
	 * @param is
	 * @return
	 */
	public boolean save(String fileStorageId, InputStream is, long length);

	/**
	 * 删除文件
	 * 
	 * @param fileStorageId
	 * @return
	 */
	public boolean delete(String fileStorageId);

	/**
	 * 批量删除文件
	 * 
	 * @param fileStorageIds
	 * @return
	 */
	public boolean deleteAll(List<String> fileStorageIds);

	/**
	 * 读取文件
	 * 
	 * @param fileStorageId
	 * @return
	 */
	public InputStream read(String fileStorageId);
}
