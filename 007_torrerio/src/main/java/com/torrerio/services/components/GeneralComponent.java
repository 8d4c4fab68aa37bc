/*
 * Runtime-visible annotation with four required members; with no @Target it fits any declaration.
 */
package com.torrerio.services.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface GeneralComponent {
    String capability();

    String providerClz();

    String[] bizComponentClasses();

    String[] interfaceClasses();
}
