package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The child handlers of a handler, kept in the order added. Relative to the parent's priority, a
 * child with a higher value runs before the parent's own handle(), the others after it.
 */
public class Handlers {
	private final List<AbstractHandler> handlers = new CopyOnWriteArrayList<AbstractHandler>();

	public void add(AbstractHandler handler) {
		if (handler != null) {
			handlers.add(handler);
		}
	}

	public List<AbstractHandler> getHigherPriorityHandlers(int priority) {
		List<AbstractHandler> result = new ArrayList<AbstractHandler>();
		for (AbstractHandler handler : handlers) {
			if (handler.getPriority() > priority) {
				result.add(handler);
			}
		}
		return result;
	}

	public List<AbstractHandler> getLowerPriorityHandlers(int priority) {
		List<AbstractHandler> result = new ArrayList<AbstractHandler>();
		for (AbstractHandler handler : handlers) {
			if (handler.getPriority() <= priority) {
				result.add(handler);
			}
		}
		return result;
	}

	public void setServer(Server server) {
		for (AbstractHandler handler : handlers) {
			handler.setServer(server);
		}
	}

	public void update(Map props) {
		for (AbstractHandler handler : handlers) {
			handler.update(props);
		}
	}

	public void destroy() {
		for (AbstractHandler handler : handlers) {
			handler.destroy();
		}
	}
}
