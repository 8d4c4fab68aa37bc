package com.torrerio.iobjects.processes.utils;

import java.util.ResourceBundle;

/**
 * 内部资源管理，处理一些内部异常类
 */
public class InternalResource {

	/**
	 * 异常默认的国际化文件资源名。
	 */
    public static final String BundleName = "processes_resources";

	// 禁止创建实例
	private InternalResource() {
	}

	/**
	 * 加载国际化资源文件。若找不到，则直接返回外部传入的头信息。
	 *
	 * @param message String 将要添加的头信息（异常头信息）
	 * @param bundleKey String 传入的key值。（国际化资源文件对应标志位，由资源文件决定）。
	 * @param baseBundleName String 国际化资源文件名
	 */
	public static String loadString(String message, String bundleKey, String baseBundleName) {
		// A non-blank message is trimmed and becomes a header line, e.g. "Error" gives "Error\n"
		// before the bundle text.
		String result = "";
		if (message != null && !message.trim().equals("")) {
			result = message.trim() + "\n";
		}
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(baseBundleName);
			return result + bundle.getString(bundleKey);
		} catch (Exception e) {
			// With a missing bundle or key only the header is returned, possibly "".
			return result;
		}
	}

	/**
	 * 加载国际化资源文件。资源文件或key不存在时返回key本身
	 * @param bundleKey 配置文件中对应key
	 * @param baseBundleName 国际化资源文件名
	 * @return 根据当前语言环境得到的国际化语言文本
	 */
	public static String loadString(String bundleKey, String baseBundleName) {
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(baseBundleName);
		} catch (Exception e) {
			return bundleKey;
		}
		// A missing bundle or key returns the key itself, so callers always get text.
		return bundle.containsKey(bundleKey) ? bundle.getString(bundleKey) : bundleKey;
	}
}
