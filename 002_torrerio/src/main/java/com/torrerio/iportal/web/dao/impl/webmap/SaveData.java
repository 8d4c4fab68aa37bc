/*
 * Function type that takes a String and a DataItemType and returns a String.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.torrerio.iportal.web.commontypes.DataItem;

import java.util.function.BiFunction;

public interface SaveData extends BiFunction<String, DataItem.DataItemType, String>{
	
}
