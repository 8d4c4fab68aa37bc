/*
 * Lists the five output target kinds as plain constants without fields.
 */
package com.torrerio.server.config;

public enum OutputType {
	UDB,
	RDD,
	ISERVERDATASTORE, 
	REGISTEREDDATABASE,
    UDBX
	}
