/*
 * Publishes HttpService instances by service name through a ServiceDistributor. Each name maps to
 * one Entry whose MultiHttpService fronts a CollectionSelector of that name's services. The first
 * add publishes it at the name's distribution path and later adds only join the selector; clear()
 * or removing the last service unpublishes the path and drops the entry. A per-entry lock with a
 * removed flag keeps concurrent add, remove and clear from reusing an entry that is being
 * discarded.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.HttpService;
import com.torrerio.server.api.ServiceDistributor;
import com.torrerio.server.common.BeanNameUtils;
import com.torrerio.services.util.Factory;

import java.util.concurrent.ConcurrentMap;

public class HttpServiceManager {

	private ConcurrentMap<String, Entry> entries = Maps.newConcurrentMap();
	private Factory<CollectionSelector> selectorFactory;
	private ServiceDistributor serviceDistributor;

	public void add(String serviceName, HttpService service) {
		boolean again = false;
		// A candidate entry is built on every pass and discarded when another entry already holds
		// the name.
		do {
			again = false;
			MultiHttpService httpService = new MultiHttpService();
			CollectionSelector selector = selectorFactory.create();
			httpService.setHttpServiceSelector(selector);
			Entry newEntry = new Entry().setService(httpService)
					.setsSelector(selector)
					.setPath(BeanNameUtils.getDistributionPath(serviceName));
			// putIfAbsent returns null only for the thread whose entry won, and only that thread
			// publishes it.
			Entry oldEntry = entries.putIfAbsent(serviceName, newEntry);
			if (oldEntry != null) {
				synchronized (oldEntry.lock) {
					// the existing entry was removed concurrently, so try again
					if (oldEntry.removed) {
						again = true;
					} else {
						oldEntry.selector.add(service);
					}
				}
			} else {
				newEntry.selector.add(service);
				serviceDistributor.add(newEntry.path, newEntry.service);
			}

		} while (again);
	}

	public void setServiceDistributor(ServiceDistributor value) {
		this.serviceDistributor = value;
	}

	public void clear(String[] serviceNames) {
		for (String name : serviceNames) {
			Entry entry = entries.get(name);
			if (entry != null) {
				synchronized (entry.lock) {
					if (!entry.removed) {
						serviceDistributor.remove(entry.path);
						entry.removed = true;
						// The two-argument remove deletes the mapping only if it still points to
						// this entry, not to one a concurrent add created.
						entries.remove(name, entry);
					}
				}
			}
		}
	}

	public void remove(String serviceName, HttpService service) {
		Entry entry = entries.get(serviceName);
		if (entry == null) {
			return;
		}
		synchronized (entry.lock) {
			// Example: with services A and B, removing A only drops A from the selector; removing
			// B afterwards unpublishes the path and marks the entry removed, so a concurrent add
			// retries with a fresh entry.
			if (entry.selector.size() == 1 && entry.selector.contains(service)) {
				serviceDistributor.remove(entry.path);
				entry.removed = true;
				entries.remove(serviceName);
			}
			entry.selector.remove(service);
		}
	}

	public void setHttpServiceSelectorFactory(Factory<CollectionSelector> value) {
		this.selectorFactory = value;
	}

	private class Entry {
		boolean removed = false;
		MultiHttpService service;
		CollectionSelector selector;
		String path;
		Object lock = new Object();

		public Entry setService(MultiHttpService value) {
			this.service = value;
			return this;
		}

		public Entry setPath(String value) {
			this.path = value;
			return this;
		}

		public Entry setsSelector(CollectionSelector value) {
			this.selector = value;
			return this;
		}
	}

}
