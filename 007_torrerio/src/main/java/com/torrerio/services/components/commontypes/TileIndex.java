/*
 * A column and row pair that names one tile, with value equality, a matching hash and a readable
 * toString. equals first checks identity, then preEqual, which is always true here because the
 * class extends Object directly, and then compares both indexes.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 瓦片索引。
 */
public class TileIndex implements Serializable{
	private static final long serialVersionUID = -7940923138441440796L;
	/**
	 * 列索引。
	 */
	public int columnIndex;
	
	/**
	 * 行索引。
	 */
	public int rowIndex;
	
	/**
	 * TileIndex 构造函数。
	 */
	public TileIndex(){
		
	}
	/**
	 * TileIndex 构造函数。
	 * 
	 * @param pColIndex 列索引。
	 * @param pRowIndex 行索引。
	 */
	public TileIndex( int pColIndex, int pRowIndex){
		this.columnIndex = pColIndex;
		this.rowIndex = pRowIndex;
	}
        /**
        * tileIndex的复制构造函数。
        *
        * @param tileIndex TileIndex的实例。
        */
	public TileIndex(TileIndex tileIndex) {
		// A null source throws IllegalArgumentException without a message.
		if ( tileIndex == null ) {
			throw new IllegalArgumentException();
		}

		this.columnIndex = tileIndex.columnIndex;
		this.rowIndex = tileIndex.rowIndex;
	}
	
	@Override
	public boolean equals(Object obj){
		return obj==this || (preEqual(obj) && equalTo(obj));
	}
	
	private boolean preEqual(Object obj){
		// super.equals is consulted only when there is a superclass other than Object; here the
		// first test holds, so this returns true.
		return TileIndex.class.getSuperclass().equals(java.lang.Object.class )||super.equals(obj);
	}
	
	private boolean equalTo(Object objToEqual){
			
		if(!(objToEqual instanceof TileIndex) ){
			return false;
		}
		
		TileIndex tileIndex = (TileIndex)objToEqual;
		
		EqualsBuilder builder = new EqualsBuilder();
			
		builder.append(this.columnIndex, tileIndex.columnIndex);
		builder.append(this.rowIndex, tileIndex.rowIndex);

		return builder.isEquals();
	}
		
	@Override
	public int hashCode(){
			
		// Odd seed and multiplier for HashCodeBuilder. Equal indexes give equal hashes because
		// both fields are appended.
		HashCodeBuilder builder = new HashCodeBuilder(1210141349,1210141351);
		builder.append(this.columnIndex);
		builder.append(this.rowIndex);
		return builder.toHashCode();
	}
	
	@Override
	public java.lang.String toString(){
		// Column 3 and row 7, for example, give col index:3;row index:7.
		return "col index:" + this.columnIndex + ";" + "row index:" + this.rowIndex;
	}
	
	
}
