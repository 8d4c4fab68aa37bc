/*
 * Caps concurrent map use with a semaphore. acquire fails with IllegalStateException only after a
 * wait of waitSeconds times out and no release has happened within the last waitSeconds; an
 * interruption restores the flag and is wrapped the same way.
 */
package com.torrerio.imageservice.providers;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class ImagePoolConcurrentCountLimiter {
	private final Semaphore semaphore;
	private volatile long lastReleaseMillis = System.currentTimeMillis();

	private final long waitSeconds;

	public ImagePoolConcurrentCountLimiter(int maxConcurrentCount, long waitSeconds) {
		this.semaphore = new Semaphore(maxConcurrentCount);
		this.waitSeconds = waitSeconds;
	}

	void acquire() {
		try {
			while (true) {
				if (semaphore.tryAcquire(waitSeconds, TimeUnit.SECONDS)) {
					return;
				}
				// With 60 seconds, a timeout while the last release was 30 seconds ago loops
				// again.
				if (System.currentTimeMillis() - lastReleaseMillis > TimeUnit.SECONDS.toMillis(waitSeconds)) {
					break;
				}
			}
			throw new IllegalStateException("Semaphore try acquire map fail in " + waitSeconds + " second.");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	void release() {
		this.lastReleaseMillis = System.currentTimeMillis();
		this.semaphore.release();
	}
}
