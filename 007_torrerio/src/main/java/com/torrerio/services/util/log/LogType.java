/*
 * Kinds of log, which choose the appender keys LogConfigWriter updates and the default file
 * LogManager reads.
 */
package com.torrerio.services.util.log;

public enum LogType {
	SYSTEM, OPERATION, DISTRIBUTED;
}
