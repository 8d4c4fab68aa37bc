package com.torrerio.sps.core.serializer;

/**
 * 废弃，请使用 工具类 SerializerValueConvertUtils 代替
 * 
 *
 */
@Deprecated
public class SerializerConvertorFactory {
	/**
	 * Volatile is needed for the double-checked lock below, so no thread can see a half-built
	 * instance.
	 */
	private static volatile SerializerConvertorFactory sharedInstance;

	/**
	 * 请使用 工具类 SerializerValueConvertUtils 代替
	 *
	 * @param type     想要转化的类型
	 * @param strValue 字符串值
	 * @param format   格式
	 * @return 对象结果
	 */
	public Object valueOf(Class type, String format, String strValue) {
		// This only delegates, so the results always match SerializerValueConvertUtils.
		return SerializerValueConvertUtils.valueOf(type,format,strValue);
	}

	/**
	 * 请使用 工具类 SerializerValueConvertUtils 代替
	 */
	public String valueTo(Object value) {
		return SerializerValueConvertUtils.valueTo(value);
	}

	/**
	 * 请使用 工具类 SerializerValueConvertUtils 代替
	 */
	public String valueTo(Object value, String format) {
		return SerializerValueConvertUtils.valueTo(value,format);
	}

	/***
	 * 获取单例
	 * 
	 * @return instance
	 */
	public static SerializerConvertorFactory instance() {
		// The first check skips the lock once the instance exists, and the second stops two
		// threads from each creating one.
		if (sharedInstance == null) {
			synchronized (SerializerConvertorFactory.class) {
				if (sharedInstance == null) {
					sharedInstance = new SerializerConvertorFactory();
				}
			}
		}
		return sharedInstance;
	}
}
