/*
 * Fixes four sort orders for geographic fields as the only instances, numbered 1 to 4 with the
 * same number for value and ugcValue, and gives each a localized label through its resource key.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.iobjects.processes.data.utils.InternalResource;

/**
 * 字段排序方式枚举类 
 * <br>该类描述了地理字段的排序方式
 */
public class GeoFieldSortMethodEnum  extends com.torrerio.data.Enum  {
	/**
	 * 地理字段排序方式：右上，例如 123
	 *456
	 */
	public static final GeoFieldSortMethodEnum UpperRight = new GeoFieldSortMethodEnum(1,1); 
	/**
	 * 地理字段排序方式：左上 ，例如 321
	 *654
	 */
	public static final GeoFieldSortMethodEnum UpperLeft = new GeoFieldSortMethodEnum(2,2);
	/**
	 * 地理字段排序方式：右下,例如456
	 *	123 
	 */
	public static final GeoFieldSortMethodEnum DownRight = new GeoFieldSortMethodEnum(3,3);
	/**
	 * 地理字段排序方式：左下，例如 654
	 *321
	 */
	public static final GeoFieldSortMethodEnum DownLeft = new GeoFieldSortMethodEnum(4,4);
	
	/**
	 * Private, so no other instances can exist; both numbers go straight to the base Enum.
	 */
	private GeoFieldSortMethodEnum(int value,int ugcValue){
		super(value,ugcValue);
	}
	public String getTitle(){
		return this.toString();
	}
	@Override
	public String toString(){
		if(this == UpperRight){
			return InternalResource.getString("GeoSortMethodUpperRight");
		}
		else if(this == UpperLeft){
			return InternalResource.getString("GeoSortMethodUpperLeft");
		}
		else if(this == DownRight){
			return InternalResource.getString("GeoSortMethodDownRight");
		}
		else{
			return InternalResource.getString("GeoSortMethodDownLeft");
		}
	}
}
