/*
 * Names the three S57 lexical levels, Level0 through Level2.
 */
package com.torrerio.services.components.commontypes;

public enum S57LexicalLevel {
	Level0, Level1 , Level2 ;
}
