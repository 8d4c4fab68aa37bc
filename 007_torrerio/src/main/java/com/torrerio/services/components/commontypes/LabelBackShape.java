/*
 * Label background shapes; NONE is the sole constant defined here.
 */
package com.torrerio.services.components.commontypes;

public enum LabelBackShape {
    NONE;
}
