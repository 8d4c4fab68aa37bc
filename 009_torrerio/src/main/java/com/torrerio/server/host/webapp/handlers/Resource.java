/*
 * Declares seven constants and no other members, so only each constant's name and order carry
 * meaning; being package-private, the enum is visible only inside this package.
 */
package com.torrerio.server.host.webapp.handlers;

/**
 * Keys of the handler messages in com.torrerio.server.host.webapp.Handlers.
 */
enum Resource {
	HandlerClassNotFoundException,
	HandlerClassLinkageError,
	HandlerClassInstantiationException,
	HandlerClassNoPublicDefaultConstructor,
	HandlerClassNoListConstrutor,
	HandlerClassNoPublicListConstructor,
	HandlerClassInvocationTargetException
}
