/*
 * Loads the native library in a static initializer, then reads metadata for any number of las
 * files in one native call and returns it keyed by file path.
 */
package com.torrerio.data;

import java.util.HashMap;

/**
 * las操作功能封装类<br>
 * 封装las文件操作的功能，如获取las文件的源数据等。
 */
public class LasToolkit {

	static {
		// Runs once when the class is loaded, before getLasFilesMetaData can reach its native
		// call.
		Environment.LoadWrapJ();
	}

	/**
	 * 获取las文件源信息
	 * 
	 * @param filePath
	 *            las文件路径
	 * @return las文件源信息<br>  LasFileMetaData类型
	 */
	public  static HashMap<String, LasFileMetaData> getLasFilesMetaData(String... filePath) {
		// Null or empty input returns null, not an empty map, so callers must check for null.
		if (filePath == null || filePath.length == 0) {
			return null;
		}
		HashMap<String, LasFileMetaData> resultMetaData = new HashMap<>();

		LasFileMetaData[] metadata = LasToolkitNative.jni_GetMetadata(filePath);
		// When two records share a path, only the last one put is kept, because HashMap.put
		// replaces the earlier value.
		for (LasFileMetaData md : metadata) {
			resultMetaData.put(md.getFilePath(), md);
		}

		return resultMetaData;
	}

}
