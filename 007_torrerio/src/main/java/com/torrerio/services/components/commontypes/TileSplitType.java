/*
 * Chooses between global and local tile splitting.
 */
package com.torrerio.services.components.commontypes;

public enum TileSplitType {
    /**
     * 全局分块方式。
     */
	GLOBAL,
    /**
     * 局部分块方式。
     */
	LOCAL
}
