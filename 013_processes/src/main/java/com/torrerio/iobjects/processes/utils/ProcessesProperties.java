/*
 * Reads localized text for a key from the "processes_resources" bundle through the inherited
 * two-argument getString.
 */
package com.torrerio.iobjects.processes.utils;

import com.torrerio.sps.core.Properties;

public class ProcessesProperties extends Properties{
	/**
	 * 加载国际化资源文件。默认processes_resources资源文件
	 * @param key 配置文件中对应key
	 * @return 根据当前语言环境得到的国际化语言文本
	 */
    public static String getString(String key) {
        return getString("processes_resources", key);
    }
}
