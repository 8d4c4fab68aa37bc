/*
 * Describes a parameter whose values are constants of one Java enum, narrowed by meta. loadMeta
 * rebuilds the allowed list from the supportValue and unsupportedValue entries and then stores a
 * copy of the meta. getItems and validateValue read that shared list, so a new meta takes effect
 * only after loadMeta runs. getMeta hands out a copy of the stored meta rather than the stored
 * object.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.core.util.EnumUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IEnumDataProperty;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

/**
 * 使用Java枚举来定义参数属性的实现，从Java枚举中获取定义参数选项
 *
 */
public class JavaEnumProperty extends AbstractDataProperty implements IEnumDataProperty<Enum<?>> {

	public static final String META_SUPPORT_VALUE = "supportValue";
	public static final String META_UNSUPPORTED_VALUE = "unsupportedValue";

	private static final Logger logger = LoggerUtils.getLogger(JavaEnumProperty.class);

	/**
	 * The enum class whose constants are listed and looked up by name; the constructor refuses
	 * null.
	 */
	private Class<? extends Enum> enumType;
	/**
	 * Allowed constants in load order; when this list is empty, validateValue accepts every value.
	 */
	private List<Enum> items;
	private IMetaObject meta;

	public JavaEnumProperty(Class<? extends Enum> type) {
		if (type == null) {
			throw new IllegalArgumentException("type cannot be null.");
		}

		this.enumType = type;
		this.items = new ArrayList<>();
		this.meta = new MetaObjectImpl();

		setDescription(CoreProperties.getString("String_JavaEnumProperty"));
		addPropertyInfo(META_SUPPORT_VALUE, CoreProperties.getString("String_SupportValues"), CoreProperties.getString("String_JavaEnumProperty_Description_SupportValues"));
		addPropertyInfo(META_UNSUPPORTED_VALUE, CoreProperties.getString("String_UnsupportedValues"),
			CoreProperties.getString("String_SmEnumProperty_Description_UnsupportedValues"));
	}

	@Override
	public void loadMeta(IMetaObject meta) {
		this.meta.clear();
		this.items.clear();
		// Meta entries are checked against these names first, so unknown names are skipped without
		// ever reaching updateEnumItem.
		List<String> names = EnumUtil.getNames((Class) enumType);
		// The meta is read directly and so must not be null. A single name adds one constant and
		// an array adds each known name. Anything else, including a missing key, admits all
		// constants.
		Object supportsValues = meta.get(META_SUPPORT_VALUE);
		if (supportsValues instanceof String) {
			if (names.contains(supportsValues)) {
				updateEnumItem((String) supportsValues, true);
			}
		} else if (supportsValues instanceof IMetaArray) {
			String[] val = ((IMetaArray) supportsValues).toStringArray();
			for (String item : val) {
				if (names.contains(item)) {
					updateEnumItem(item, true);
				}
			}
		} else {
			Collections.addAll(items, enumType.getEnumConstants());
		}

		// Exclusions are applied after inclusions. For example, with constants A, B and C, no
		// supportValue and unsupportedValue ["B"] give [A, C]. With supportValue ["A","B","X"] and
		// unsupportedValue "B", X is skipped and the result is [A].
		Object unsupportedValues = meta.get(META_UNSUPPORTED_VALUE);
		if (unsupportedValues instanceof String) {
			if (names.contains(unsupportedValues)) {
				updateEnumItem((String) unsupportedValues, false);
			}
		} else if (unsupportedValues instanceof IMetaArray) {
			String[] val = ((IMetaArray) unsupportedValues).toStringArray();
			for (String item : val) {
				if (names.contains(item)) {
					updateEnumItem(item, false);
				}
			}
		}

		this.meta = meta.copy();
	}

	/**
	 * Resolves the name with Enum.valueOf, then adds or removes the constant; a lookup failure is
	 * logged and the list is left unchanged.
	 */
	private void updateEnumItem(String enumName, boolean isAdd) {
		try {
			if (isAdd) {
				this.items.add(Enum.valueOf(this.enumType, enumName));
			} else {
				this.items.remove(Enum.valueOf(this.enumType, enumName));
			}
		} catch (Exception ex) {
			logger.info("find error enum name " + enumName + " in meta.");
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public IMetaObject getMeta() {
		return Optional.ofNullable(meta).map(IMetaObject::copy).orElse(new MetaObjectImpl());
	}

	@Override
	public boolean validateValue(Object value) {
		// Null is accepted, and so is any value when no constants are allowed.
		if (value == null || this.items.isEmpty()) {
			return true;
		}
		// A value of another class is rejected before the list is searched.
		if (!this.enumType.isAssignableFrom(value.getClass())) {
			return false;
		}
		return this.items.contains(value);
	}

	public Class<? extends Enum> getType() {
		return this.enumType;
	}

	@Override
	public Enum<?>[] getItems() {
		return this.items.toArray(new Enum[0]);
	}
}
