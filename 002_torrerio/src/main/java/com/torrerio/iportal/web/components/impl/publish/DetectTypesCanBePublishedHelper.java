/*
 * Hands detection results from DetectTypesCanBePublishedCommand to a later reader through a static
 * concurrent map keyed by storageId. Each entry pairs a capability set with an optional server
 * error, and put overwrites any earlier entry for the key.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.ValidateResult;
import com.torrerio.services.rest.MethodResult;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class DetectTypesCanBePublishedHelper {

	/**
	 * 按storageId缓存检测结果。
	 */
	private static final ConcurrentMap<String, Pair<ValidateResult, MethodResult>> resultsByStorageId = Maps
			.newConcurrentMap();
	/**
	 * One shared instance is returned for every miss, so callers should not modify it.
	 */
	private static final Pair<ValidateResult, MethodResult> emptyResult = Pair.of(new ValidateResult(), null);

	private DetectTypesCanBePublishedHelper() {
	}

	public static void put(String storageId, ValidateResult validateResult, MethodResult methodResult) {
		if (StringUtils.isNotBlank(storageId)) {
			resultsByStorageId.put(storageId, Pair.of(validateResult, methodResult));
		}
	}

	/**
	 * 用完即删。
	 */
	public static Pair<ValidateResult, MethodResult> get(String storageId) {
		// remove reads and deletes in one step, so a second get for the same key yields the empty
		// default.
		AtomicReference<Pair<ValidateResult, MethodResult>> value = new AtomicReference<Pair<ValidateResult, MethodResult>>(
				resultsByStorageId.remove(storageId));
		value.compareAndSet(null, emptyResult);
		return value.get();
	}
}
