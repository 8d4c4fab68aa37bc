/*
 * Declares an empty public class, with no members, in this package.
 */
package com.torrerio.services.rest.decoders;

public class FlexRequestEntityDecoder {}
