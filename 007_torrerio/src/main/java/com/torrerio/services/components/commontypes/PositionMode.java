/*
 * Defines seven position relationship modes, UNKNOWN through INTERSECTSORCONTAINS, as plain
 * constants.
 */
package com.torrerio.services.components.commontypes;

/**
 * 位置关系模式
 */
public enum PositionMode {
	UNKNOWN, IDENTICAL, DISJOINT, INTERSECTS, WITHIN, CONTAINS, INTERSECTSORCONTAINS
}
