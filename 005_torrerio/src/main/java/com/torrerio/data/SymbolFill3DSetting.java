/*
 * Holds one named material parameter with its value, bounds, description and label, plus the
 * material-parameter handle and library it writes through. setValue pushes a new value to native
 * code according to its runtime type, marks the library modified only on success, and caches the
 * value either way.
 */
package com.torrerio.data;

import java.awt.Color;

public class SymbolFill3DSetting {
	
	
	private String name;
	private Object value;
	private Object minValue;
	private Object maxValue;
	private String label;
	private String description;
	private long handle;
	private SymbolLibrary library;
	
	/**
	 * Description comes before the library and label comes last, so callers pass slot 0 and slot 1
	 * of the native info array at separate positions.
	 */
	public SymbolFill3DSetting(String name,String description,SymbolLibrary freeLibrary,long gl_MaterialParameter_handle,Object value, Object min, Object max, String label){
		this.name = name;
		this.library = freeLibrary;
		this.handle=gl_MaterialParameter_handle;
		this.value = value;
		this.description=description;
		this.label=label;
		this.maxValue=max;
		this.minValue=min;
	}
	
	
	public String getDescription(){
		return this.description;
	}
	
	public String getLabel(){
		return this.label;
	}
	
	public Object getMinValue(){
		return this.minValue;
	}
	
	public Object getMaxValue(){
		return this.maxValue;
	}
	
	public String getName(){
		return this.name;
	}
	
	public Object getValue(){
		return this.value;
	}
	
	/**
	 * Only Float, Point2D and Color values reach native code; a Double or any other type makes no
	 * native call and leaves bsuccesful false, yet still replaces the cached value.
	 */
	public void setValue(Object value){
		boolean bsuccesful=false;
		if(value instanceof Float){
			bsuccesful = com.torrerio.data.SymbolFill3DSettingNative.jni_SetFloat(handle, name, (Float)value);
		}else if(value instanceof Point2D){
			Point2D dir = (Point2D)value;
			double[] darr = new double[2];
			darr[0] = dir.getX();darr[1]=dir.getY();
			bsuccesful = 
					com.torrerio.data.SymbolFill3DSettingNative.jni_SetPoint2D(handle, name, darr);
		}else if(value instanceof Color){
			Color clr = (Color)value;
			bsuccesful = 
					com.torrerio.data.SymbolFill3DSettingNative.jni_SetColor(handle, name, clr.getRed(), clr.getGreen(), clr.getBlue(), clr.getAlpha());
		}
		if(this.library != null && bsuccesful){
			// This local handle belongs to the library and shadows the field holding the
			// material-parameter handle.
			long handle = InternalHandle.getHandle(this.library);
			com.torrerio.data.SymbolFill3DSettingNative.jni_SetModifiedFlag(handle);
		}
		this.value=value;
	}
}
