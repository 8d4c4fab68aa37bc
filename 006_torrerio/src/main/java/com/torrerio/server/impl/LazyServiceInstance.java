/*
 * Wraps a ServiceInstance so it can be deactivated without cutting off a request in flight. An
 * atomic counter tracks running requests, and tryDeactive swaps it from zero to a large negative
 * mark while holding the lock. Requests arriving after that see a non-positive count, wait on the
 * same lock, and get RetryException once deactivation has taken effect.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceInstanceWrapper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LazyServiceInstance extends ServiceInstanceWrapper implements AutoCloseable {
	private long lastAccess;

	/**
	 * A negative int; increments made after it is set keep the counter negative.
	 */
	private static final int DEACTIVATED_MARK = 0xC0000000;
	private AtomicInteger activeRequests = new AtomicInteger(0);
	private Lock lock = new ReentrantLock();
	private boolean deactivated = false;

	public LazyServiceInstance(ServiceInstance serviceInstance) {
		super(serviceInstance);
	}


	@Override
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		this.service((ServletRequest)req, (ServletResponse)res);
	}


	@Override
	public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
		try {
			lastAccess = System.currentTimeMillis(); //访问的时候也主动做一下更新
			// With no mark set, 0 becomes 1 and the request goes straight through; after the mark
			// is set, an increment gives mark+1, which is still negative, so the request takes the
			// locked check.
			if (activeRequests.incrementAndGet() > 0) {
				// already activated
			} else {
				try {
					// 误判并发请求时，后续请求将会被阻塞在这里
					this.lock.lock();
					if (this.deactivated) {
                        throw new RetryException();
					}
				} finally {
					this.lock.unlock();
				}
			}
			serviceInstance.service(req, res);
		} finally {
			// Runs even when RetryException is thrown, so the counter always returns to the number
			// of requests actually running.
			activeRequests.decrementAndGet();
		}
	}

	protected static class RetryException extends RuntimeException {
        private static final long serialVersionUID = -2125756188663294007L;

    }

	public long getLastAccess() {
		return lastAccess;
	}

	public boolean isWorking() {
		return activeRequests.get() > 0;
	}

	void setLastAccess(long lastAccess) {
		this.lastAccess = lastAccess;
	}

	@FunctionalInterface
	public interface DoDeactive {
		/**
		 * @return true if inactivated.
		 */
		public boolean execute();
	}

	/**
	 * @param doDeactive
	 *            called if deactive is accepted.
	 */
	public boolean tryDeactive(DoDeactive doDeactive) {
		try {
			this.lock.lock();
			if (activeRequests.compareAndSet(0, DEACTIVATED_MARK)) {
				// try lock.
				if (doDeactive.execute()) {
					this.deactivated = true;
					return true;
				} else {
					// Subtracting the mark restores zero plus any requests that arrived during the
					// attempt; those requests then get the lock, find deactivated false and
					// proceed.
					activeRequests.getAndAdd(-DEACTIVATED_MARK); // rollback
					return false;
				}
			}
		} finally {
			this.lock.unlock();
		}
		return false;
	}

	public void setServiceInstance(ServiceInstance serviceInstance) {
		this.serviceInstance = serviceInstance;
	}

	@Override
	public void close() {
		Servlet servlet = serviceInstance.getServlet();
		if (servlet != null) {
			servlet.destroy();
		}
	}
}
