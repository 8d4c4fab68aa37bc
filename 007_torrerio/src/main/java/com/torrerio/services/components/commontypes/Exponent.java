/*
 * Single-constant enumeration whose only value is EXP1.
 */
package com.torrerio.services.components.commontypes;

public enum Exponent {
    EXP1;
}
