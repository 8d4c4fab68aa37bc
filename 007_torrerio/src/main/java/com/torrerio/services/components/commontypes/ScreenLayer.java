/*
 * Models a screen-space layer that maps string keys to geometries, with units for X and Y and a
 * visibility flag. The copy constructor rejects null and copies each non-null geometry into a new
 * map, and copy() wraps it. equals requires the exact class and compares the same four fields that
 * hashCode mixes.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 屏幕图层
 * 可设置对象在屏幕的位置和大小
 */
public class ScreenLayer implements Serializable{

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
	 * 存储的几何对象
	 */
	public Map<String, Geometry> geometrys = new HashMap<String, Geometry>();
	/**
	 * X坐标的单位
	 */
	public ScreenCoordinateUnit xUnit;
	/**
	 * Y坐标的单位
	 */
	public ScreenCoordinateUnit yUnit;
	/**
	 * 图层显示状态
	 */
	public boolean visible;

	public ScreenLayer() {
	}

	public ScreenLayer(ScreenLayer screenLayer) {
		super();
		 if (screenLayer == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    ScreenLayer.class.getName()));
        }

		this.visible = screenLayer.visible;
		this.xUnit = screenLayer.xUnit;
		this.yUnit = screenLayer.yUnit;
		if (screenLayer.geometrys != null) {
			this.geometrys = new HashMap<String,Geometry>();
			String key = null;
			Geometry value = null;
			Iterator<Entry<String, Geometry>> iterator = screenLayer.geometrys.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, Geometry> next = iterator.next();
				key = next.getKey();
				value = next.getValue();
				Geometry geometry;
				// Entries with a null value are skipped. For example, {"a": g, "b": null} copies
				// to {"a": copy of g}, which no longer equals the source map.
				if( value != null){
				    geometry = new Geometry(value);
				    this.geometrys.put(key,geometry);
				}
			}
		} else {
			this.geometrys = null;
		}
	}

	public ScreenLayer copy(){
		return new ScreenLayer(this);
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder(1031, 1033);
		hcb.append(this.visible).append(this.geometrys).append(this.xUnit).append(this.yUnit);
		return hcb.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		 if (obj == null) {
	            return false;
	        }

	        if (obj == this) {
	            return true;
	        }

	        // Because classes are compared with getClass, an instance of a subclass never equals a
	        // plain ScreenLayer.
	        if (obj.getClass() != getClass()) {
	            return false;
	        }
		ScreenLayer rhs = (ScreenLayer) obj;
		return new EqualsBuilder().append(this.visible, rhs.visible).append(this.geometrys, rhs.geometrys)
				.append(this.xUnit, rhs.xUnit).append(this.yUnit, rhs.yUnit).isEquals();
	}

}
