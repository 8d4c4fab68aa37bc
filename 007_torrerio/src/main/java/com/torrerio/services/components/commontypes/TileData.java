/*
 * Serializable holder for the raw bytes of one tile.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class TileData implements Serializable{
	
	private static final long serialVersionUID = 2023042315L;
	
	/**
	 * 切片数据的byte值。
	 */
	public byte[] data;
}
