/*
 * Copies and trims arrays of any component type through java.lang.reflect.Array, so primitive and
 * object arrays work alike; spliceArrays fills a caller-supplied array, while removeRange
 * allocates a new, shorter one.
 */
package com.torrerio.data;

import java.lang.reflect.Array;

/*package*/
class ArrayUtils {

	/**
	 * distArray must hold at least the combined lengths of srcArray and insertArray; e.g. src
	 * {a,b,c}, insert {x}, start 1 yields {a,x,b,c}, and nothing is copied if any argument is null
	 * or not an array.
	 */
	public static <T> void spliceArrays(T srcArray, T distArray, T insertArray, int start){
		if(isArray(srcArray) && isArray(distArray) && isArray(insertArray)){
			System.arraycopy(srcArray, 0, distArray, 0, start);		
			System.arraycopy(insertArray, 0, distArray, start, Array.getLength(insertArray));
			System.arraycopy(srcArray, start, distArray, start + Array.getLength(insertArray), Array.getLength(srcArray) - start);
		}		
	}
	
	/**
	 * @Description 是否是数组
	 */
	private static <T> boolean isArray(T array){
		return (array == null || !array.getClass().isArray()) ? false : true;
	}
	
	/**
	 * @Description 移除数组中指定的元素范围
	 */
	public static <T> T removeRange(T srcArray, int start, int count){
		
		if(!isArray(srcArray)){
			return srcArray;
		}
		//原数组长度
		int totalCount = Array.getLength(srcArray);	
		if(start >= totalCount){
			return srcArray;
		}
		start = Math.max(start, 0);
		// The count is clipped to the tail: length 5, start 3, count 4 removes two elements and
		// returns an array of length 3.
		if(start + count > totalCount){
			count = totalCount - start; 
		}		
		//分配内存，结果数组
		T resultArray  = (T) Array.newInstance(srcArray.getClass().getComponentType(), totalCount - count);		
		System.arraycopy(srcArray, 0, resultArray, 0, start);
		System.arraycopy(srcArray, start + count, resultArray, start, totalCount - start - count);
		return resultArray;		
	}
}
