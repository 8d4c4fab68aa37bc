/*
 * Keeps objects under unique string ids in a HashMap, with lookups in both directions; reverse
 * lookups scan every entry and match with equals. Adding an object already present returns its
 * existing id, and new ids come from a provider, a random UUID by default, made unique with a
 * numeric suffix.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.map.MapUtil;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

public class IdMap<T> {
	private Function<T, String> defaultIdProvider = v -> UUID.randomUUID().toString();

	private Map<String, T> objectsById;

	public IdMap() {
		objectsById = new HashMap<String, T>();
	}

	public T getObject(String id) {
		return objectsById.getOrDefault(id, null);
	}

	/**
	 * Returns an empty string when no stored value equals the object.
	 */
	public String getId(T object) {
		for (Map.Entry<String, T> entry : objectsById.entrySet()) {
			if (entry.getValue().equals(object)) {
				return entry.getKey();
			}
		}
		return "";
	}
	
	public void removeObject(String id) {
		objectsById.remove(id);
	}
	
	public void removeObject(T object) {
		for (Map.Entry<String, T> entry : objectsById.entrySet()) {
			if (entry.getValue().equals(object)) {
				objectsById.remove(entry.getKey());
				break;
			}	
		}
	}

	public String addObject(T object) {
		return addObject(object, null);
	}

	/**
	 * A null provider falls back to the UUID default; a null object is not stored and yields an
	 * empty string.
	 */
	public String addObject(T object, Function<T, String> idProviderFunction) {
		if (object == null)
			return "";

		for (Map.Entry<String, T> entry : objectsById.entrySet()) {
			if (entry.getValue().equals(object)) {
				return entry.getKey();
			}
		}
		String expectedId = Optional.ofNullable(idProviderFunction).orElse(this.defaultIdProvider).apply(object);
		String availableId = getAvailableId(expectedId);
		objectsById.put(availableId, object);
		return availableId;
	}

	public boolean isIdAvailable(String id) {
		if (StringUtils.isNullOrEmpty(id))
			return false;

		return !objectsById.containsKey(id);
	}

	/**
	 * Example: with "pt" and "pt_1" taken, "pt" yields "pt_2"; a null or empty request starts from
	 * a random UUID.
	 */
	public String getAvailableId(String expectedId) {
		String baseId = StringUtils.isNullOrEmpty(expectedId) ? UUID.randomUUID().toString() : expectedId;
		String actualId = baseId;
		int i = 0;
		// 已被占用时依次尝试 baseId_1、baseId_2 ...
		while (objectsById.containsKey(actualId))
			actualId = MessageFormat.format("{0}_{1}", baseId, ++i);

		return actualId;
	}

	public void resetObjectKey(T object, String newId) {
		MapUtil.renameKey(objectsById, getId(object), newId);
	}

}
