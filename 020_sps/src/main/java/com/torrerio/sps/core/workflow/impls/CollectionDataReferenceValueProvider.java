/*
 * Presents several sources as one read-only, flat collection of single values: an optional inner
 * provider first, then every accepted single-valued data item, then the elements of each accepted
 * collection-valued item in the order it was added. size and getItem walk the sources in this same
 * order, so an index counted by size leads getItem to the matching element. Each element returned
 * is wrapped to convert it to the collection's item definition. The add, remove and indexOf
 * methods throw UnsupportedOperationException.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.workflow.IDataItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 集合变量引用的数据提供器。
 */
public class CollectionDataReferenceValueProvider<T> implements ICollectionValueProvider<T> {

	/**
	 * Optional provider whose elements take the lowest indices; when null, index 0 is the first
	 * single-valued item.
	 */
	private final ICollectionValueProvider<T> innerValueProvider;
	private final List<IDataItem<?>> singleDataItems = new ArrayList<>();
	private final List<IDataItem<?>> collectionDataItems = new ArrayList<>();
	private final ICollectionDataDefinition<T> dataDefinition;
	/**
	 * Per collection-valued item, an override provider used in place of the item's own value
	 * provider, both when counting and when fetching.
	 */
	private final Map<IDataItem<?>, ICollectionValueProvider<?>> filteredValueProviders = new HashMap<>();

	public CollectionDataReferenceValueProvider(ICollectionDataDefinition<T> dataDefinition) {
		this(dataDefinition, (ICollectionValueProvider<T>) null);
	}

	public CollectionDataReferenceValueProvider(ICollectionDataDefinition<T> dataDefinition,
			ICollectionValueProvider<T> innerValueProvider) {
		this.dataDefinition = dataDefinition;
		this.innerValueProvider = innerValueProvider;

	}

	/**
	 * 添加数据项以作为该容器的成员，被添加的数据项应该已经实例化了默认的值提供器。
	 * 
	 * 本方法等效调用addDataItem(dataItem, null)。
	 */
	public void addDataItem(IDataItem<?> dataItem) {
		addDataItem(dataItem, (ICollectionValueProvider<?>) null);
	}

	/**
	 * <p>
	 * 添加数据项以作为该容器的成员。类型不被接受的数据项会被忽略。
	 * <ul>
	 * <li>如果它是单值类型
	 * <p>
	 * 则添加该数据项，使用其值提供器提取其中的值。
	 * </p>
	 * <li>
	 * 如果它是多值类型
	 * <p>
	 * 如果指定了filteredValueProvider则会使用该值提供器用于提取其中的值，否则将调用默认的值提供器。
	 * 此时如果默认的值提供器不为集合值型，仍将创建一个带索引的单值成员。
	 * </p>
	 * </ul>
	 * 
	 * @param dataItem            默认已经正确实例化值提供器的数据项，它是作为当前引用的值提供器的成员。
	 * @param filteredValueProvider 尽可能指定一个过滤出与被添加的数据项具有相同的引用的成员的值提供器。
	 */
	public void addDataItem(IDataItem<?> dataItem, ICollectionValueProvider<?> filteredValueProvider) {
		if (dataItem == null) {
			return;
		}
		IDataDefinition innerItemDef = dataItem.getDataDefinition();

		// 成员定义不接受该类型的数据项直接忽略
		if (!dataDefinition.getItemDefinition().isAcceptable(innerItemDef.getType())) {
			return;
		}

		// Single items are kept in their own list, so they always come before collection elements
		// even when added later; a definition that is neither single nor collection is not stored.
		if (innerItemDef instanceof ISingleDataDefinition) {
			singleDataItems.add(dataItem);
		} else if (innerItemDef instanceof ICollectionDataDefinition) {
			collectionDataItems.add(dataItem);
			// Without a filtered provider, the item's own value provider is used later; a filter
			// passed with a single-valued item is ignored.
			if (filteredValueProvider != null) {
				filteredValueProviders.put(dataItem, filteredValueProvider);
			}
		}
	}

	@Override
	public ICollectionDataDefinition<T> getDataDefinition() {
		return dataDefinition;
	}

	/**
	 * 返回集合容器的大小，即集合内包含的单项的个数。<br />
	 * 内部value provider的size加上引用的所有单值类型项，以及引用的集合项的大小累加。
	 * 
	 */
	@Override
	public int size() {
		// Worked count: two single items, one collection item whose provider holds 3 elements, one
		// collection item whose provider is not a collection, and an inner provider of size 4 give
		// 2 + 3 + 1 + 4 = 10.
		int size = singleDataItems.size();
		for (IDataItem<?> dataItem : collectionDataItems) {
			// The filtered provider is checked first, the same precedence findItem uses, so
			// counting and fetching agree.
			if (filteredValueProviders.containsKey(dataItem)) {
				size += filteredValueProviders.get(dataItem).size();
			} else if (dataItem.getValueProvider() instanceof ICollectionValueProvider) {
				size += ((ICollectionValueProvider<?>) dataItem.getValueProvider()).size();
			} else {
				size++;
			}
		}

		return size + Optional.ofNullable(innerValueProvider).map(ICollectionValueProvider::size).orElse(0);
	}

	/**
	 * 不支持添加成员。
	 * 
	 * @throws UnsupportedOperationException 不支持操作。
	 */
	@Override
	public void addItem(ISingleValueProvider<T> item) {
		throw new UnsupportedOperationException();

	}

	/**
	 * 不支持添加成员。
	 * 
	 * @throws UnsupportedOperationException 不支持操作。
	 */
	@Override
	public void addItem(T item) {
		throw new UnsupportedOperationException();

	}

	/**
	 * 不支持移除成员。
	 * 
	 * @throws UnsupportedOperationException 不支持操作。
	 */
	@Override
	public void removeItem(ISingleValueProvider<T> item) {
		throw new UnsupportedOperationException();

	}

	/**
	 * 不支持移除成员。
	 * 
	 * @throws UnsupportedOperationException 不支持操作。
	 */
	@Override
	public void removeItem(T o) {
		throw new UnsupportedOperationException();

	}

	@Override
	public int indexOf(T o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int indexOf(ISingleValueProvider<T> item) {
		throw new UnsupportedOperationException();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ISingleValueProvider<T> getItem(int index) {
		// 根据索引获取
		if (index < 0) {
			return null;
		}

		// 如果有内部值提供器，且索引比其小，直接在其中获取
		if (innerValueProvider != null) {
			// Inner elements come first, so with an inner size of 4, index 5 becomes local index 1
			// in findItem.
			if (index < innerValueProvider.size()) {
				return innerValueProvider.getItem(index);
			} else {
				return findItem(index - innerValueProvider.size());
			}
		} else {
			return findItem(index);
		}
	}

	@SuppressWarnings("unchecked")
	private ISingleValueProvider<T> findItem(int index) {
		// 在本类中查找
		ISingleValueProvider<T> res = null;
		// Single items take local indices 0 up to singleDataItems.size() - 1.
		if (index < singleDataItems.size()) {
			res = (ISingleValueProvider<T>) singleDataItems.get(index).getValueProvider();
		} else {
			// num counts the positions passed so far, starting after the single items; with 2
			// singles and a first collection of 3 elements, local index 3 matches when num reaches
			// 4, which gives that collection's element at j = 1.
			int num = singleDataItems.size();
			for (IDataItem<?> di : collectionDataItems) {
				if (di.getValueProvider() instanceof ICollectionValueProvider
						|| filteredValueProviders.containsKey(di)) {
					ICollectionValueProvider<?> vp = (filteredValueProviders.containsKey(di))
							? filteredValueProviders.get(di) : (ICollectionValueProvider<?>) di.getValueProvider();
					// The loop does not stop at a match, so every source is scanned; only one
					// position can match because num rises by exactly one per step.
					for (int j = 0; j < vp.size(); j++) {
						num++;
						if (index + 1 == num) {
							res = (ISingleValueProvider<T>) vp.getItem(j);
						}
					}
				} else {
					// A collection item whose provider is not a collection takes one position and
					// yields that provider itself.
					num++;
					if (index + 1 == num) {
						res = (ISingleValueProvider<T>) di.getValueProvider();
					}
				}
			}
		}

		if (res == null) {
			return null;
		}

		// Each call wraps the hit in a new SingleValueProviderConvertible built on the
		// collection's item definition.
		return new SingleValueProviderConvertible<>(res, (ISingleDataDefinition<T>) dataDefinition.getItemDefinition());
	}
}
