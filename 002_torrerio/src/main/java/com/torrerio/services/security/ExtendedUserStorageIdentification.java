/*
 * A runtime-kept type annotation that carries the id string by which an ExtendedUserStorage
 * implementation is known.
 */
package com.torrerio.services.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The id of an {@link ExtendedUserStorage} implementation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExtendedUserStorageIdentification {
    String value();
}
