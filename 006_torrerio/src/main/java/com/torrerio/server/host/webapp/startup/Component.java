/*
 * Runtime-visible marker annotation with no members, allowed only on methods and parameters.
 */
package com.torrerio.server.host.webapp.startup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Component {

}
