/*
 * A callback that receives the new value whenever security is switched on or off.
 */
package com.torrerio.services.security;

/**
 * 安全启用监听器。
 * 
 */
public interface SecurityEnabledListener {

	void onEnabledModified(boolean enabled);
}
