/*
 * Tests how much two sets overlap: the count of shared elements divided by the size of the smaller
 * set, compared with a threshold.
 */
package com.torrerio.iportal.web.utils;

import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

public class CollectionSimilarityChecker {

	private CollectionSimilarityChecker() {

	};

	/**
	 * 判读数据相似度超过阈值不
	 * 
	 * @param originalSet
	 * @param targetSet
	 * @param similarityThreshold
	 *            (double)([0:1])
	 * @return
	 */
	public static <T> boolean isSimilarityAboveThreshold(Set<T> originalSet, Set<T> targetSet,
			double similarityThreshold) {
		// A null or empty set returns false for any threshold, even 0.
		if (ObjectUtils.anyNull(originalSet, targetSet) || originalSet.isEmpty() || targetSet.isEmpty()) {
			return false;
		}

		Set<T> intersection = Sets.intersection(originalSet, targetSet);
		// For example, {a,b,c} and {b,c,d,e} share 2 of the smaller set's 3 elements, giving
		// 0.667, so a 0.6 threshold passes; a set contained in the other always scores 1.
		final double calcValue = intersection.size() / (double) Math.min(originalSet.size(), targetSet.size());
		return calcValue >= similarityThreshold;
	}

}
