/*
 * Stores meta entries by key in insertion order; each value is a string, a nested meta object or a
 * meta array. Constructors build it from another meta, a list of field names or a plain map.
 * Setters filter values with isValueCorrect, the same rule MetaArrayImpl uses, and copy and toMap
 * walk the tree recursively.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.utils.ClassUtils;
import com.torrerio.sps.impl.annotated.utils.MetaUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Meta对象的默认实现，使用 LinkedHashMap 实现
 *
 */
public class MetaObjectImpl implements IMetaObject {

	/**
	 * LinkedHashMap keeps getKeys in insertion order.
	 */
	private final Map<String, Object> entries = new LinkedHashMap<>();

	public MetaObjectImpl() {
	}

	public MetaObjectImpl(IMetaObject meta) {
		if (meta == null) {
			return;
		}

		// Makes a deep copy: strings are kept, nested nodes are copied, and null or other values
		// are skipped.
		for (String key : meta.getKeys()) {
			Object o = meta.get(key);
			if (o == null) {
				continue;
			}

			if (o instanceof String) {
				entries.put(key, o);
			} else if (o instanceof IMetaObject) {
				entries.put(key, ((IMetaObject) o).copy());
			} else if (o instanceof IMetaArray) {
				entries.put(key, ((IMetaArray) o).copy());
			}

		}
	}

	public MetaObjectImpl(String... fields) {
		if (ArrayUtil.isNotEmpty(fields)) {
			for (String field : fields) {
				// Each field starts with an empty string value.
				entries.put(field, "");
			}
		}
	}

	public MetaObjectImpl(Map<String, Object> map) {
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// Maps become nested objects, and collections and non-primitive arrays become
				// arrays. For example, {"a":"1","b":["x"],"c":5} keeps string a and array b, while
				// c, an Integer, is dropped, as an int[] value would be.
				if (value instanceof String) {
					entries.put(key, value);
				} else if (value instanceof Map) {
					entries.put(key, new MetaObjectImpl((Map) value));
				} else if (value instanceof Collection) {
					// An empty collection adds no key, because setArray ignores empty input.
					setArray(key, ((Collection) value).toArray());
				} else if (ArrayUtil.isArray(value) && !ClassUtils.isPrimitiveClass(ArrayUtil.getComponentType(value))) {
					setArray(key, (Object[]) value);
				}
			}
		}
	}

	@Override
	public Object get(String key) {
		return entries.get(key);
	}

	@Override
	public String getString(String key) {
		Object o = entries.get(key);
		// The typed getters return null when the key is missing or holds another kind of value.
		if(o instanceof String){
			return (String) o;
		}
		return null;
	}

	@Override
	public IMetaArray getArray(String key) {
		Object o = entries.get(key);
		if(o instanceof IMetaArray){
			return (IMetaArray) o;
		}
		return null;
	}

	@Override
	public Object getOrDefault(String key, Object defaultValue) {
		// The default applies only when the key is absent.
		return entries.getOrDefault(key, defaultValue);
	}

	@Override
	public String getOrDefaultString(String key, String defaultValue) {
		// Non-string values are rendered by toString, so a MetaArrayImpl value yields its JSON
		// text.
		return Optional.ofNullable(entries.get(key)).map(Object::toString).orElse(defaultValue);
	}

	@Override
	public String[] getKeys() {
		return entries.keySet().toArray(new String[0]);
	}

	@Override
	public int size() {
		return entries.size();
	}

	@Override
	public void set(String key, Object value) {
		// An empty key or an unsupported value is ignored without error.
		if (StringUtils.isNotNullOrEmpty(key) && isValueCorrect(value)) {
			entries.put(key, value);
		}
	}

	@Override
	public void setArray(String key, Object... valueArray) {
		if (StringUtils.isNullOrEmpty(key)) {
			return;
		}

		if (valueArray == null || valueArray.length == 0) {
			// 未传入数组元素值，不做处理
			return;
		}
		entries.put(key, new MetaArrayImpl(valueArray));
	}

	@Override
	public void setArray(String key, String... valueArray) {
		if (StringUtils.isNullOrEmpty(key)) {
			return;
		}

		if (valueArray == null || valueArray.length == 0) {
			// 未传入数组元素值，不做处理
			return;
		}
		entries.put(key, new MetaArrayImpl(valueArray));
	}

	@Override
	public Object setIfAbsent(String key, Object value) {
		if (StringUtils.isNotNullOrEmpty(key) && isValueCorrect(value)) {
			// Returns the existing value when the key is present; null means the value was either
			// inserted or rejected.
			return entries.putIfAbsent(key, value);
		}
		return null;
	}

	protected static boolean isValueCorrect(Object value) {
		return value instanceof String || value instanceof IMetaArray || value instanceof IMetaObject;
	}

	@Override
	public void remove(String key) {
		entries.remove(key);
	}

	@Override
	public boolean containsKey(String key) {
		return entries.containsKey(key);
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public void clear() {
		entries.clear();
	}

	@Override
	public IMetaObject copy() {
		return new MetaObjectImpl(this);
	}

	@Override
	public Map<String, Object> toMap() {
		// The result is a HashMap, so entry order is lost; nested nodes become Maps and Object
		// arrays.
		Map map = new HashMap();
		for (Map.Entry<String, Object> entry : entries.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof String) {
				map.put(key, value);
			} else if (value instanceof IMetaObject) {
				map.put(key, ((IMetaObject) value).toMap());
			} else if (value instanceof IMetaArray) {
				map.put(key, ((IMetaArray) value).toArray());
			}
		}
		return map;
	}

	@Override
	public String toString() {
		return MetaUtils.toHutoolJSONObject(this).toString();
	}
}
