/*
 * Checked exception declared by CacheManagerCreator's factory methods; with only the default
 * constructor it has no message.
 */
package com.torrerio.services.rest.repository;

public class CacheException extends Exception {

	private static final long serialVersionUID = 3765494511218215274L;
}
