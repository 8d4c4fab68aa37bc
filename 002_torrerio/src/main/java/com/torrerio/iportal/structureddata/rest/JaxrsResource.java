/*
 * Marker annotation for types, kept at runtime; it declares no members and carries no data.
 */
package com.torrerio.iportal.structureddata.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JaxrsResource {
}
