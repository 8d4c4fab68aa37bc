/*
 * Separator choices, each with the integer code returned by getValue: Comma 0, Space 1, Dot 2.
 */
package com.torrerio.data;

public enum LasStatisticsSeparator {
	 Comma(0),
     Space(1),
     Dot(2);
	 private final int value;
	 private LasStatisticsSeparator(int value)
     {
         this.value = value;
     }

     public int getValue()
     {
         return value;
     }
}
