/*
 * Declares an enumeration type that has no constants.
 */
package com.torrerio.services.components.commontypes;

public enum DirectionType {

}
