/*
 * Converts values to and from strings using the registered convertor from a type to String.
 * valueOf parses and returns null when no usable convertor exists. valueTo formats, searching the
 * value's class, then its superclasses, then its directly declared interfaces, and finally falling
 * back to toString.
 */
package com.torrerio.sps.core.serializer;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;

import java.util.Objects;
import java.util.stream.Stream;

public class SerializerValueConvertUtils {
    // 获取对象的值，获取的过程按照记录的转化器进行操作
	public static Object valueOf(Class type, String format, String strValue) {
		Object value = null;
		// String and Object targets take the text unchanged, with no convertor lookup and no
		// format.
		if (type.equals(String.class) || type.equals(Object.class)) {
			// object以及字符串值都特殊处理为strValue
			value = strValue;
		} else {
			// 查找类型转化器
			IConvertor convertor = findConvertor(type);
			if (convertor == null) {
				return value;
			}

			// Format-aware convertors receive the format; others are used only if their target
			// type is String, otherwise the result stays null.
			if (convertor instanceof TargetStringConvertor) {
				// 存在格式信息，需要统一进行序列化，使用特殊接口
				value = ((TargetStringConvertor) convertor).valueOf(strValue, format);
			} else if (convertor.getTargetType().equals(String.class)) {
				// 将字符串转化为大类
				value = convertor.valueOf(strValue);
			}
		}
		return value;
	}

    // 将值转化为字符串值，转化的过程中优先进行特殊转化
	public static String valueTo(Object value) {
		return valueTo(value, null);
	}

	public static String valueTo(Object value, String format) {

		String strValue = "";
		if (value == null) {
			return strValue;
		} else if (value instanceof String) {
			return (String) value;
		}

		Class<? extends Object> type = value.getClass();
		IConvertor convertor = findConvertor(type);

		if (convertor == null) {
			// 找不到转化器考虑继承类
			Class cls = type;
			// Climbs one superclass per step, e.g. Integer tries Number, then Object, and stops
			// once Object has been tried.
			while (cls != Object.class && convertor == null) {
				cls = cls.getSuperclass();
				convertor = findConvertor(cls);
			}

			// Only interfaces declared by the value's own class are checked, in declaration order,
			// and the first with a convertor wins.
			Class<?>[] ins = value.getClass().getInterfaces();
			if (convertor == null && ArrayUtil.isNotEmpty(ins)) {
				// 找不到父类的转化器，考虑实现的接口
				convertor = Stream.of(ins).map(SerializerValueConvertUtils::findConvertor).filter(Objects::nonNull)
						.findFirst().orElse(null);

			}

			if (convertor == null) {
				// 转化不了，使用内置的toString，这里是会存在一定问题的，尤其当value是数组的时候。
				return value.toString();
			}
		}

		if (convertor instanceof TargetStringConvertor) {
			// 存在格式信息，需要统一进行序列化
			strValue = ((TargetStringConvertor) convertor).valueTo(value, format);
		} else if (convertor.getTargetType() == String.class) {
			strValue = (String) convertor.valueTo(value);
		} else {
			// 转化不了，直接用toString
			strValue = value.toString();
		}

		return strValue;
	}
    
    private static IConvertor findConvertor(Class c) {
		IConvertor convertor = Convertors.instance().find(c, String.class, true);
		if (convertor != null) {
			// Every lookup sets this property to "false" on the returned convertor before handing
			// it out.
			convertor.addProperty("LOCALIZATION_VALUE_TO", "false");
		}
		return convertor;
	}
}
