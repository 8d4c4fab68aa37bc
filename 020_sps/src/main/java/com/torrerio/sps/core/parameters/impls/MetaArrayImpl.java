/*
 * Ordered list that serves as the array node of meta trees, with elements meant to be strings,
 * nested meta objects or nested arrays. Values are filtered when added, and copy rebuilds nested
 * nodes. toArray turns the tree into plain arrays and maps, and toString renders it as JSON
 * through MetaUtils.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.impl.annotated.utils.MetaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class MetaArrayImpl implements IMetaArray {

	private final List<Object> items = new ArrayList<>();

	public MetaArrayImpl() {
	}

	public MetaArrayImpl(Object... values) {
		add(values);
	}

	/**
	 * A call with only string arguments binds to this overload rather than the Object one, so no
	 * filtering is applied.
	 */
	public MetaArrayImpl(String... values) {
		add(values);
	}

	@Override
	public int length() {
		return this.items.size();
	}

	@Override
	public Object get(int index) {
		return this.items.get(index);
	}

	@Override
	public String getString(int index) {
		// A null element gives "" instead of a null string.
		return Optional.ofNullable(items.get(index)).map(Object::toString).orElse("");
	}

	@Override
	public String[] toStringArray() {
		return items.stream().map(Object::toString).toArray(String[]::new);
	}

	@Override
	public Object[] toArray() {
		Object[] array = new Object[items.size()];
		for (int i = 0; i < array.length; i++) {
			Object o = items.get(i);
			// Nested objects become Maps and nested arrays become Object arrays, recursively; any
			// other element leaves its slot null.
			if (o instanceof String) {
				array[i] = o;
			} else if (o instanceof IMetaObject) {
				array[i] = ((IMetaObject) o).toMap();
			} else if (o instanceof IMetaArray) {
				array[i] = ((IMetaArray) o).toArray();
			}
		}
		return array;
	}

	@Override
	public void add(Object... values) {
		if (ArrayUtil.isNotEmpty(values)) {
			for (Object o : values) {
				// Values other than String, IMetaArray or IMetaObject, including null, are dropped
				// silently.
				if (MetaObjectImpl.isValueCorrect(o)) {
					items.add(o);
				}
			}
		}
	}

	@Override
	public void add(String... values) {
		if (ArrayUtil.isNotEmpty(values)) {
			items.addAll(Arrays.asList(values));
		}
	}

	@Override
	public void addAll(Object value) {
		if (!MetaObjectImpl.isValueCorrect(value)) {
			return;
		}
		// An array argument is flattened one level, so adding ["x","y"] to ["a"] gives
		// ["a","x","y"]; any other accepted value is appended as one element.
		if (value instanceof IMetaArray) {
			int length = ((IMetaArray) value).length();
			for (int i = 0; i < length; i++) {
				items.add(((IMetaArray) value).get(i));
			}
		} else {
			items.add(value);
		}
	}

	@Override
	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	@Override
	public void clear() {
		this.items.clear();
	}

	@Override
	public IMetaArray copy() {
		IMetaArray array = new MetaArrayImpl();
		// Strings are shared because they are immutable, nested nodes are copied, and other
		// elements are left out.
		for (Object o : items) {
			if (o instanceof String) {
				array.add(o);
			} else if (o instanceof IMetaObject) {
				array.add(((IMetaObject) o).copy());
			} else if (o instanceof IMetaArray) {
				array.add(((IMetaArray) o).copy());
			}
		}
		return array;
	}

	@Override
	public String toString() {
		return MetaUtils.toHutoolJSONArray(this).toString();
	}
}
