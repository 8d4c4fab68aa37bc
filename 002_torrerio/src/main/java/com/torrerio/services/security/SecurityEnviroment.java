/*
 * The registration surface for security parts: permission DAOs, listeners and security beans. Its
 * wrap methods return an object of the given interface around a delegate, optionally with an
 * invoke-control listener.
 */
package com.torrerio.services.security;

public interface SecurityEnviroment {
	void addPermissionDAO(PermissionDAO permissionDAO);

	<T> T wrap(Class<T> iface, T delegate, InvokeMethodControlListener goListener);

	<T> T wrap(Class<T> iface, T delegate);

	void addSecurityInfoListener(SecurityInfoListener securityInfoListener);

	void addUsernamePasswordRealmListener(UsernamePasswordRealmListener usernamePasswordRealmListener);

	void setSecurityBeans(Object o);
}
