package com.torrerio.server.master;

import com.torrerio.server.api.HttpService;

/**
 * A selector that picks among the HTTP services added to it.
 */
public interface CollectionSelector extends HttpServiceSelector {

	void add(HttpService service);

	void remove(HttpService service);

	boolean contains(HttpService service);

	int size();
}
