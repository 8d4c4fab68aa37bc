package com.torrerio.services.providers.util;

public interface CFFileCacheReader {
	/**
	 * 读取三维配置文件中指定图层在三维工作空间中的缓存瓦片数据对应的字节数组
	 * <p/>
	 *
	 * @param dataName 数据名称
	 * @param path     文件路径
	 * @return the byte[]
	 */
	byte[] extractCacheFile(String path, String dataName);

	/**
	 * 获取打包文件（表面纹理）里的单个文件
	 *
	 * @param layerName 图层名称
	 * @param level     层级
	 * @param column    列
	 * @param row       行
	 * @return 获取表面纹理文件中的特定文件
	 */
	byte[] extractCacheFile(String layerName, int level, String column, String row, String fieldNameOfString);

	/**
	 * 获取打包文件中的多个文件
	 *
	 * @param fileNames 打包文件中文件名称
	 * @return 文件内容
	 */
	byte[] extractCacheFiles(String[] fileNames, String password);

	/**
	 * 返回多个文件，例如点图层中的驱动纹理图层
	 *
	 * @param layerName 图层名称
	 * @param level     层级
	 * @param fileNames 文件名称
	 * @return 文件内容
	 */
	byte[] extractCacheFiles(String layerName, int level, String[] fileNames, String type);
}
