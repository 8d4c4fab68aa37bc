package com.torrerio.iportal.web.utils.filestorage.interfaces;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpException;

/**
 *	存储接口
 *
 */
public interface Storage {

    String create() throws IOException;

	/**
	 * 存储文件
	 * @param id 指定需要存储的文件的id（无需父id）
	 * @param inputStream 存储文件的输入流
	 * @param type 文件的类型
	 * @throws IOException
	 */
	public void add(String id, InputStream inputStream, String type,long length) throws IOException;

    /**
     * The DataItem variants work on the item itself. Implementations may fill fields on it during
     * the call; TileStorageImpl sets data.storageId from the server reply.
     */
    public void add(DataItem data, InputStream inputStream, String metaData, long length) throws IOException;

	/**
	 * 更新文件
	 * @param id 指定需要更新的文件的id（无需父id）
	 * @param inputStream 存储文件的输入流
	 * @param type 文件的类型
	 * @throws IOException
	 */
	void update(String id, InputStream inputStream, String type,long length) throws IOException;

    void update(String id, DataItem data, InputStream inputStream, String metaData, long length) throws IOException;
	/**
	 * 根据id获取文件
	 * @param id 指定需要获取的文件的id（无需父id）
	 * @param startIndex 开始读取文件输入流的起始位置
	 * @param endIndex 需要读取到文件输入流的位置
	 * @param os 输出流
	 * @throws IOException
	 */
	void output(String id, OutputStream os, long startIndex, long endIndex, String displayName) throws IOException;

    /**
     * Implementations may refuse this call; TileStorageImpl always throws
     * UnsupportedOperationException.
     */
    void output(DataItem data, OutputStream os, long startIndex, long endIndex, String metaData, String displayName) throws IOException;

	/**
	 * 根据id删除文件
	 * @param id  指定需要删除的文件的id（无需父id）
	 * @throws IOException
	 */
	void delete(String id) throws IOException;

	/**
	 * 获取当前操作的进度
	 * @param progressID 需要获取进度的操作的id号(无需父id)
	 * @return 进度百分比
	 * @throws HttpException
	 */
	int getProgress(String progressID) throws HttpException;

	/**
	 * 设置Storage的配置文件
	 * @param config 配置文件
	 * @return 是否更新成功
	 */
	boolean setConfig(String config);

	/**
	 * 获取文件信息
	 * @param id  指定的文件的id（无需父id）
	 * @return  storeItemInfo
	 */
	StoredItemInfo getStoredItemInfo(String id);

	/**
	 * 存储是否可用
	 * @return storage是否可用
	 */
	boolean isValid();

	/**
	 * 该id是否还在存储（还在存储意味着还需要占用客户端资源）
	 * @param id
	 * @return
	 */
	boolean isOperating(String id);

	/**
	 * 获取存储携带的id
	 * @return 存储携带的id
	 */
	String getStorageIds();
}
