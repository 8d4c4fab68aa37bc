/*
 * A block of tiles given by a starting index plus column and row counts, with an optional grid of
 * flags that marks empty tiles. It can be built from a start with counts, from four numbers, or
 * from an inclusive start and end pair. The copy constructor gives the new matrix its own start
 * and flag arrays. equals and hashCode follow the same identity, preEqual and field-comparison
 * scheme as TileIndex.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 瓦片标识数据。
 */
public class TileMatrix implements Serializable{
	private static final long serialVersionUID = -2475674436233949048L;
	
	/**
	 * 起始切片索引。
	 */
	public TileIndex startingIndex;
	
	/**
	 * 列数。
	 */
	public int columnCount;
	
	/**
	 * 行数。
	 */
	public int rowCount;
	
	/**
	 * 瓦片文件空值标识，用于标识需要请求的瓦片中哪些瓦片是空的。
	 */
	public boolean[][] novalueFlags;
	
	/**
	 * TileMatrix 构造函数。
	 */
	public TileMatrix(){
		
	}
	
	/**
	 * TileMatrix 构造函数。
	 * @param colIndex 列索引。
	 * @param rowIndex 行索引。
	 * @param colCount 列数。
	 * @param pRowCount 行数。
	 */
	public TileMatrix(int colIndex, int rowIndex,int colCount,int pRowCount) {
		// A TileIndex is built first and then passed on, so the delegated constructor copies it a
		// second time.
		this(new TileIndex(colIndex,rowIndex),colCount,pRowCount);
	}
        /**
        * tileMatrix构造函数。
        *
        * @param pStartingIndex 起始切片索引
        * @param colCount  列数
        * @param pRowCount 行数
        */
	public TileMatrix(TileIndex pStartingIndex, int colCount, int pRowCount){
		// A fresh TileIndex is made here, so a null start throws IllegalArgumentException.
		this.startingIndex = new TileIndex(pStartingIndex);
		this.columnCount = colCount;
		this.rowCount = pRowCount;
	}

	public TileMatrix(TileIndex start, TileIndex end) {
		// This constructor stores the given start object itself rather than a new one, so the
		// caller and the matrix share it.
		this.startingIndex = start;
		// Counts are inclusive. Start (2,3) and end (5,4) give 4 columns and 2 rows.
		this.columnCount = end.columnIndex - start.columnIndex + 1;
		this.rowCount = end.rowIndex - start.rowIndex + 1;
	}
        /**
        * tileMatrix的复制构造函数。
        *
        * @param tileMatrix TileMatrix的实例。
        */
	public TileMatrix(TileMatrix tileMatrix){
		// A null source throws IllegalArgumentException. A null start or a null flag array in the
		// source stays null in the copy.
		if(tileMatrix == null){
			throw new IllegalArgumentException();
		}		
		if(tileMatrix.startingIndex!= null){
			this.startingIndex = new TileIndex(tileMatrix.startingIndex);
		}		
		this.columnCount = tileMatrix.columnCount;
		this.rowCount = tileMatrix.rowCount;
		if(tileMatrix.novalueFlags!= null){
			// clone() on a two-dimensional array copies only the outer array, so each inner row is
			// cloned as well and the two matrices do not share flags.
			this.novalueFlags = tileMatrix.novalueFlags.clone();
			for (int i = 0; i < this.novalueFlags.length; i++) {
				if (this.novalueFlags[i] != null) {
					this.novalueFlags[i] = this.novalueFlags[i].clone();
				}
			}
		}
	}
	@Override
	public boolean equals(Object obj) {
	return obj==this ||(preEqual(obj)&&equalTo(obj));
	}
	 
	private boolean preEqual(Object obj) {
	
	return TileMatrix.class.getSuperclass().equals(java.lang.Object.class)
	
	||super.equals(obj);
	 
	}
	 
	private boolean equalTo(Object objToEqual) {
	if (! (objToEqual instanceof TileMatrix)) {
	return false;
	 
	}
	 
	TileMatrix tileMatrix = (TileMatrix) objToEqual;
	 
	EqualsBuilder builder = new EqualsBuilder();
	 
	builder.append(this.startingIndex, tileMatrix.startingIndex);
	builder.append(this.columnCount, tileMatrix.columnCount);
	builder.append(this.rowCount, tileMatrix.rowCount);
	// EqualsBuilder compares the flag arrays row by row and cell by cell, not by reference.
	builder.append(this.novalueFlags, tileMatrix.novalueFlags);
	 
	return builder.isEquals();
	}
	 
	@Override
	public int hashCode() {
	HashCodeBuilder builder = new HashCodeBuilder(1210141251,1210141253);
	builder.append(this.startingIndex);
	builder.append(this.columnCount);
	builder.append(this.rowCount);
	// The flags are hashed by content, which matches the deep comparison in equals.
	builder.append(this.novalueFlags);
	return builder.toHashCode();
	}
    
    @Override
    public java.lang.String toString(){
    	// The text starts with the start tile's own text, for example col index:2;row index:3;col
    	// count:4;row count:2.
    	return this.startingIndex.toString() + ";" +"col count:" + this.columnCount + ";" +"row count:" + this.rowCount;
    }	

}
