/*
 * Runs a prepared ImageMagick convert operation, setting the command's search path first, but only
 * on Windows and only when the path is non-blank.
 */
package com.torrerio.iportal.web.utils;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.im4java.core.ConvertCmd;
import org.im4java.core.IM4JavaException;
import org.im4java.core.IMOperation;

/**
 * ImageMagick工具执行工程类
 */
class ImageMagickRunner {

	private ImageMagickRunner() {
	}

	static void run(String searchPath, IMOperation op, ConvertCmd convert) throws IOException, InterruptedException, IM4JavaException {
		//如果是windows系统并且用户配置了magickPath，则使用该配置
		boolean isWindowsOS = System.getProperty("os.name").toLowerCase().contains("windows");
		// In every other case the command keeps its own lookup.
		if (!StringUtils.isBlank(searchPath) && isWindowsOS) {
			convert.setSearchPath(searchPath);
		}
		//执行命令
		convert.run(op);
	}

}
