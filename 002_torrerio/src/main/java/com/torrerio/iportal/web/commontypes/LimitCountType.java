/*
 * Kinds of limit count; KEY is the only constant.
 */
package com.torrerio.iportal.web.commontypes;

public enum  LimitCountType {

	KEY;
}
