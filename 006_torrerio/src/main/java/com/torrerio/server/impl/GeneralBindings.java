/*
 * Keeps one shared, thread-safe list of Binding objects, reached through a static singleton and
 * looked up by each binding's key.
 */
package com.torrerio.server.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通用模式运行时需要用到的 Binding 对象管理类
 */
public class GeneralBindings {

	private GeneralBindings() {}

	private static GeneralBindings instance = new GeneralBindings();

	public static GeneralBindings getInstance() {
		return instance;
	}

	private List<Binding> bindings = new CopyOnWriteArrayList<Binding>();

	public void add(Binding bind) {
		// Drops any earlier binding with an equal key before appending, so sequential adds leave
		// one entry per key.
		remove(bind.getBindingKey());
		bindings.add(bind);
	}

	public void remove(Object key) {
		remove(getBinding(key));
	}

	public void remove(Binding bind) {
		if (bind != null) {
			bindings.remove(bind);
		}
	}

	public Binding getBinding(Object key) {
		if (key == null) {
			return null;
		}

		// Linear scan that returns the first binding whose key equals the argument; a null key or
		// no match gives null.
		for (Binding binding : bindings) {
			if (key.equals(binding.getBindingKey())) {
				return binding;
			}
		}
		return null;
	}

	public List<Binding> getBindings() {
		List<Binding> result = new ArrayList<Binding>();
		result.addAll(bindings);
		return result;
	}

}
