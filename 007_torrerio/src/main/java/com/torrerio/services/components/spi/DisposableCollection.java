package com.torrerio.services.components.spi;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 曾经 add 的内容都会在 distroy 时被释放，且 disposed 之后无法再添加任何内容
 * 释放的顺序是按加入时相反的次序，从后向前。
 *
 **/
public class DisposableCollection implements Disposable {

	private List<Disposable> disposables;

	private Consumer<Disposable> disposableAdder;

	public DisposableCollection() {
		disposables = new LinkedList<>();
		disposableAdder = disposables::add;
	}

	/**
	 * Returns its argument so a resource can be created and registered in one expression.
	 */
	public synchronized <T extends Disposable> T add(T disposable) {
		disposableAdder.accept(disposable);
		return disposable;
	}

	@Override
	public synchronized void dispose() {
		// The stack at dispose time is kept so that a later add reports where the collection was
		// disposed.
		Exception cause = new Exception("dispose stack");
		disposableAdder = e -> {
			throw new IllegalStateException("disposed", cause);
		};
		// The last added item is disposed first.
		Collections.reverse(disposables);
		RuntimeException failure = null;
		for (Iterator<Disposable> iterator = disposables.iterator();
				iterator.hasNext();) {
			try {
				iterator.next().dispose();
			} catch (RuntimeException e) {
				if (failure == null) {
					failure = e;
				} else {
					failure.addSuppressed(e);
				}
			}
			// An item is removed once its dispose has been called, whether or not it threw; the
			// first exception is rethrown after every item has been disposed.
			iterator.remove();
		}
		if (failure != null) {
			throw failure;
		}
	}
}
