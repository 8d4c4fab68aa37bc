/*
 * Gives a holder of resources one call, dispose, to release them.
 */
package com.torrerio.services.components.spi;

/**
 * 持有需要释放的资源的对象，dispose 时释放这些资源。
 */
public interface Disposable {

	void dispose();
}
