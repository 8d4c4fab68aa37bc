/*
 * A list of SupplyCenter entries that adds two ways of removing entries: a run of positions, or a
 * set of positions. It also has a copy constructor that duplicates every element. Both removal
 * methods ignore positions at or past the current size instead of failing.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 供给中心数组。
 * 
 */
public class SupplyCenterCollection extends ArrayList<SupplyCenter> {
	private static final long serialVersionUID = 232282585387938916L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 从集合中删除指定索引位置上的元素。
	 * 
	 * @param startIndex
	 *            指定删除的起始索引位置。
	 * @param count
	 *            要删除的元素个数。
	 */
	public void remove(int startIndex, int count) {
		int i = count;
		// Each removal shifts later elements left, so the same startIndex is removed again and
		// again. For a list of size 5, remove(3, 4) deletes two elements and stops once startIndex
		// reaches the size. The int argument selects remove(int index), not remove(Object).
		while (i-- > 0 && startIndex < this.size()) {
			this.remove(startIndex);
		}
	}

	/**
	 * 从集合中删除指定索引位置上的元素。
	 * 
	 * @param indexes
	 *            指定要删除的索引位置。
	 */
	public void remove(int[] indexes) {
		// Working on a copy leaves the caller's array unsorted; null and empty input both leave
		// the list unchanged.
		int[] normalizedVertexIndices = (indexes == null || indexes.length == 0) ? new int[0] : Arrays.copyOf(indexes,
				indexes.length);

		// 按升序排列
		Arrays.sort(normalizedVertexIndices);

		// 注意必须要从数组倒数，否则索引会动态变化，与指定索引并非对应
		for (int i = normalizedVertexIndices.length - 1; i >= 0; i--) {
			// Removing from the largest index down keeps the smaller pending indices pointing at
			// their original elements. A repeated index such as {2, 2} removes two different
			// elements.
			if (normalizedVertexIndices[i] < this.size()) {
				this.remove(normalizedVertexIndices[i]);
			}
		}
	}

	/**
	 * 复制构造函数。
	 * 
	 * @param supplyCenters
	 *            供给中心数组。
	 */
	public SupplyCenterCollection(SupplyCenterCollection supplyCenters) {
		this();
		if (supplyCenters != null) {
			for (int i = 0; i < supplyCenters.size(); i++) {
				if (supplyCenters.get(i) != null) {
					// Each element is rebuilt through the SupplyCenter copy constructor. A null
					// element aborts construction, and its index goes into the message.
					this.add(new SupplyCenter(supplyCenters.get(i)));
				} else {
					throw new IllegalArgumentException(resource.getMessage(
							"SupplyCenterCollection.constructor.element.null", String.valueOf(i)));
				}

			}
		} else {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					SupplyCenterCollection.class.getName()));
		}
	}

	/**
	 * 默认构造函数。
	 */
	public SupplyCenterCollection() {

	}
}
