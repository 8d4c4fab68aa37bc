/*
 * Builds the list of editable water-material settings for a 3D fill symbol by reading each
 * parameter's value, description and label through native calls on the underlying fill's handle.
 * The first constructor wraps an existing symbol's fill without owning its handle and keeps the
 * library reference. The second creates and owns a new fill and, for the water effect, first loads
 * the shader files that native code names. InitiallizeParameters must run after the handle is set,
 * because every native call reads it, and each call replaces setting_arr.
 */
package com.torrerio.data;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SymbolFill3DBaseMaterial extends
		com.torrerio.data.SymbolFill3DBase {
	/**
	 * Stays null until InitiallizeParameters runs, so a constructor that returns early leaves
	 * getSymbolFill3DSetting returning null.
	 */
	private ArrayList<SymbolFill3DSetting>	setting_arr	= null;
	public ArrayList<SymbolFill3DSetting> getSymbolFill3DSetting(){
		return setting_arr;
	}
	/**
	 * Shares the handle of the given symbol's fill rather than creating one; passing false to
	 * setHandle and clearing m_isDisposable means this object does not free that native fill.
	 */
	public SymbolFill3DBaseMaterial(SymbolFill3DBase symbol,
			SymbolLibrary library) {
		m_symbolLibrary = library;
		m_symbolFillBase = symbol.m_symbolFillBase;
		m_isDisposable = false;
		setHandle(m_symbolFillBase.getHandle(), false);
		InitiallizeParameters();
	}

	/**
	 * Creates and owns a new fill; any type other than WATER goes straight to reading parameters
	 * on it.
	 */
	public SymbolFill3DBaseMaterial(MaterialEffectType type) {
		m_symbolFillBase = new SymbolFillBase();
		m_isDisposable = true;
		setHandle(m_symbolFillBase.getHandle(), true);
		if(type == MaterialEffectType.WATER){
			String[] sarr = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetshaderFile();
			// Exactly three entries are expected: index 0 is passed as the effect name, and 1 and
			// 2 as the vertex and fragment shader paths. If the array is null or the wrong length,
			// or either file is absent, the constructor returns before InitiallizeParameters and
			// setting_arr stays null.
			if(sarr == null || sarr.length != 3){
				return;
			}
			File fvert = new File(sarr[1]);
			File ffra = new File(sarr[2]);
			if(fvert.exists() == false || ffra.exists() == false){
				return;
			}
			Path vert = Paths.get(sarr[1]);
			Path fra = Paths.get(sarr[2]);
			try{
				List<String> vertlist = Files.readAllLines(vert);
				List<String> fralist = Files.readAllLines(fra);
				StringBuffer vertsb = new StringBuffer();
				StringBuffer frasb = new StringBuffer();
				// readAllLines strips line endings, so each line gets CRLF appended again, the
				// last one included; lines "a" and "b" become "a\r\nb\r\n".
				for (int i = 0; i < vertlist.size(); i++) {
					vertsb.append(vertlist.get(i) + "\r\n");
				}
				for (int i = 0; i < fralist.size(); i++) {
					frasb.append(fralist.get(i) + "\r\n");
				}
				String vertstr = new String(vertsb);
				String frastr = new String(frasb);
				com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_InitialWaterEffect(m_symbolFillBase.getHandle(), sarr[0], vertstr, frastr);
			}catch(IOException e){
			}
		}
		// A read failure lands in the empty catch, so the water effect is not installed but
		// parameters are still read.
		InitiallizeParameters();
	}
	
	/**
	 * Availability slot i gates the i-th parameter in this fixed order: color, brightness, min
	 * Fresnel, max Fresnel, Fresnel power, wave frequency, wave size, wave direction, alpha. The
	 * list therefore holds only the available ones, in that order. Each getter fills a two-slot
	 * array whose slot 0 becomes the description and slot 1 the label, and every setting is given
	 * the first material handle.
	 */
	public void InitiallizeParameters(){
		long[] handles = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetMaterial(m_symbolFillBase.getHandle());
		boolean[] validarr = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetParameterAvailable(m_symbolFillBase.getHandle());
		SymbolFill3DSetting setting_WaterColor = null;
		SymbolFill3DSetting setting_ReflectionBrightness = null;
		SymbolFill3DSetting setting_MinFresnel = null;
		SymbolFill3DSetting setting_MaxFresnel = null;
		SymbolFill3DSetting setting_FresnelPower = null;
		SymbolFill3DSetting setting_WaveFrequency = null;
		SymbolFill3DSetting setting_WaveSize = null;
		SymbolFill3DSetting setting_WaveDirection = null;
		SymbolFill3DSetting setting_WaterAlpha = null;
		setting_arr = new ArrayList<SymbolFill3DSetting>();
		if(validarr[0]){
			String[] infoarr = new String[2];
			int color = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetWaterColorParameters(m_symbolFillBase.getHandle(), infoarr);
			// With hasalpha true the int is read as packed ARGB, so the alpha byte is kept rather
			// than forced opaque.
			Color tempcolor = new Color(color,true);
			setting_WaterColor = new SymbolFill3DSetting("WaterColor",infoarr[0],m_symbolLibrary,handles[0],tempcolor,Color.WHITE,Color.BLACK,infoarr[1]);
			setting_arr.add(setting_WaterColor);
		}
		if(validarr[1]){
			String[] infoarr = new String[2];
			float reflection = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetWaterBrightnessParameters(m_symbolFillBase.getHandle(), infoarr);
			// The bounds are boxed as Double while the value is a boxed Float; setValue forwards
			// only Float values to native code.
			setting_ReflectionBrightness = new SymbolFill3DSetting("ReflectionBrightness",infoarr[0],m_symbolLibrary,handles[0],reflection,0.0,1.0,infoarr[1]);
			setting_arr.add(setting_ReflectionBrightness);
		}
		if(validarr[2]){
			String[] infoarr = new String[2];
			float minreflect = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetMinFresnelParameters(m_symbolFillBase.getHandle(), infoarr);
			setting_MinFresnel = new SymbolFill3DSetting("MinFresnel",infoarr[0],m_symbolLibrary,handles[0],minreflect,-0.5,0.5,infoarr[1]);
			setting_arr.add(setting_MinFresnel);
		}
		if(validarr[3]){
			String[] infoarr = new String[2];
			float maxreflect = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetMaxFresnelParameters(m_symbolFillBase.getHandle(), infoarr);
			setting_MaxFresnel = new SymbolFill3DSetting("MaxFresnel",infoarr[0],m_symbolLibrary,handles[0],maxreflect,0.5,1.5,infoarr[1]);
			setting_arr.add(setting_MaxFresnel);
		}
		if(validarr[4]){
			String[] infoarr = new String[2];
			float power = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetFresnelPowerParameters(m_symbolFillBase.getHandle(), infoarr);
			setting_FresnelPower = new SymbolFill3DSetting("FresnelPower",infoarr[0],m_symbolLibrary,handles[0],power,0.0,10.0,infoarr[1]);
			setting_arr.add(setting_FresnelPower);	
		}
		if(validarr[5]){
			String[] infoarr = new String[2];
			float frequency = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetNoiseScaleParameters(m_symbolFillBase.getHandle(), infoarr);
			setting_WaveFrequency = new SymbolFill3DSetting("WaveFrequency",infoarr[0],m_symbolLibrary,handles[0],frequency,0.0,1.0,infoarr[1]);
			setting_arr.add(setting_WaveFrequency);
		}
		if(validarr[6]){
			String[] infoarr = new String[2];
			float size = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetScaleParameters(m_symbolFillBase.getHandle(), infoarr);
			setting_WaveSize = new SymbolFill3DSetting("WaveSize",infoarr[0],m_symbolLibrary,handles[0],size,0.2,100.0,infoarr[1]);
			setting_arr.add(setting_WaveSize);
		}
		if(validarr[7]){
			String[] infoarr = new String[2];
			float[] direction = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetBumpSpeedParameters(m_symbolFillBase.getHandle(), infoarr);
			// The direction vector is bounded to -100 through 100 on each axis.
			Point2D dir = new Point2D(direction[0],direction[1]);
			Point2D min = new Point2D(-100.0,-100.0);
			Point2D max = new Point2D(100.0,100.0);
			setting_WaveDirection = new SymbolFill3DSetting("WaveDirection",infoarr[0],m_symbolLibrary,handles[0],dir,min,max,infoarr[1]);	
			setting_arr.add(setting_WaveDirection);
		}
		if(validarr[8]){
			String[] infoarr = new String[2];
			float alpha = com.torrerio.data.SymbolFill3DBaseMaterialNative.jni_GetWaterAlphaParameters(m_symbolFillBase.getHandle(), infoarr);
			setting_WaterAlpha = new SymbolFill3DSetting("WaterAlpha",infoarr[0],m_symbolLibrary,handles[0],alpha,0.0,1.0,infoarr[1]);
			setting_arr.add(setting_WaterAlpha);
		}
	}
}
