/*
 * Enum whose only constant is LESS_TIME; no other tactic exists.
 */
package com.torrerio.services.components.commontypes;

public enum TransferTactic {
    LESS_TIME;
}
