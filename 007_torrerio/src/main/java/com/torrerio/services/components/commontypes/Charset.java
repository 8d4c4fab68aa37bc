/*
 * Single constant UTF8; shares its simple name with java.nio.charset.Charset.
 */
package com.torrerio.services.components.commontypes;

public enum Charset {
    UTF8;
}
