/*
 * Holds idle status managers in a list and in a per-name index of lists, kept in step by the
 * synchronized methods. An atomic counter of creation slots is checked against maxSize, and
 * returnManager refuses a manager once maxSize managers are cached.
 */
package com.torrerio.imageservice.providers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;

class ImageServiceStatusManagerCollection {
	private final List<ImageServiceStatusManager> managers = new ArrayList<>(64);

	private final Map<String, List<ImageServiceStatusManager>> managersByMapName = new HashMap<>();

	private final AtomicInteger createdCount = new AtomicInteger(0);

	private int maxSize = 1;

	void setMaxSize(int size) {
		this.maxSize = size;
	}

	synchronized void clear() {
		this.managers.forEach(manager -> {
			manager.close();
			manager.dispose();
		});
		this.managers.clear();
		this.managersByMapName.clear();
		this.createdCount.set(0);
	}

	/**
	 * Takes the most recently returned manager; on an empty list, ArrayList.remove throws
	 * IndexOutOfBoundsException.
	 */
	synchronized ImageServiceStatusManager removeLastManager() {
		int index = this.managers.size() - 1;
		ImageServiceStatusManager manager = this.managers.remove(index);
		this.managersByMapName.get(manager.getMapName()).remove(manager);
		return manager;
	}

	synchronized ImageServiceStatusManager takeByMapName(String mapName) {
		List<ImageServiceStatusManager> managers = this.managersByMapName.get(mapName);
		if (CollectionUtils.isEmpty(managers)) {
			return null;
		}

		// Within one name, the oldest returned manager is handed out first.
		ImageServiceStatusManager manager = managers.remove(0);
		this.managers.remove(manager);

		return manager;
	}

	synchronized boolean returnManager(ImageServiceStatusManager manager) {
		if(this.managers.size() >= this.maxSize){
			return false;
		}
		this.managers.add(manager);
		this.managersByMapName.computeIfAbsent(manager.getMapName(), k -> new LinkedList<>()).add(manager);
		return true;
	}

	boolean canCreateManager() {
		// The counter rises even on refusal: with maxSize 2, the first two calls see 0 and 1 and
		// succeed, while the third sees 2, fails and leaves the counter at 3. Each refusal
		// therefore needs a releaseCreateSlot.
		return this.createdCount.getAndIncrement() < this.maxSize;
	}

	void releaseCreateSlot() {
		this.createdCount.decrementAndGet();
	}
}
