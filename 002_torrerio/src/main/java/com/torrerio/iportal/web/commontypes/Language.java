/*
 * Enum of two language constants, EN and ZH.
 */
package com.torrerio.iportal.web.commontypes;

public enum Language {
	EN, ZH;
}
