/*
 * Declares a public class in the parameters package that has no members.
 */
package com.torrerio.sps.core.parameters;

public class InputBuilder {
}
