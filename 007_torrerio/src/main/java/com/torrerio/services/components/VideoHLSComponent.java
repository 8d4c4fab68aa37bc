package com.torrerio.services.components;

/**
 * Resolves where HLS fragments are stored. It returns a directory path, not stream bytes.
 */
public interface VideoHLSComponent {
	/**
	 * 获取视频流
	 * @param name 视频名
	 * @param id 视频id
	 * @param fragment 视频序号
	 * @return 视频流所在目录
	 */
	public String getVideoStreamDir(String name, String id, String fragment);
}
