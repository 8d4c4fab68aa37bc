/*
 * Holds the full description of a 3D scene: camera, fog, atmosphere, grid, layers, screen and
 * tracking layers, XML text, scene type and clip settings. The copy constructor, which copy()
 * wraps, calls copy() on each non-null nested object and copies every clip region geometry, while
 * strings and the enum are shared. Clip regions are private and reachable only through a getter
 * and setter that copy each Geometry, so callers never hold the stored list. equals requires the
 * exact same class and compares every field, and hashCode mixes the same fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 场景基本信息
 *
 */
public class SceneInfo implements Serializable {

    private static final long serialVersionUID = -3277882787849836186L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
	 * 场景的名字
	 */
	public String name;
	/**
	 * 场景的视点参数
	 */
	public Camera camera;
	/**
	 * 场景相机的视角
	 */
	public double cameraFOV;
	/**
	 * 场景的雾的效果 null表示没有雾的效果
	 */
	public Fog fog;
	/**
	 * 场景最小距离（地面高度），渲染雾的时候根据所设置的高度和雾效果一起对景物进行处理
	 */
	public double fogVisibleAltitude;
	/**
	 *是否显示比例尺
	 */
	public boolean scaleLegendVisible;
	/**
	 * 场景的经纬度网格 null表示不要经纬网格
	 */
	public LatLonGrid latLonGrid;
	/**
	 * 控制突破视点到目标点位置的最远距离
	 */
	public double maxCameraDistance;
	/**
	 * 控制突破视点到目标点位置的最近距离
	 */
	public double minCameraDistance;
	/**
	 * 地形夸张
	 */
	public double terrainExaggeration;
	/**
	 * 场景的气氛效果 null表示没有气氛效果
	 */
	public Atmosphere atmosphere;
	/**
	 * 场景中的图层
	 */
	public List<Layer3D> layers;
	/**
	 * 场景中的屏幕图层
	 */
	public ScreenLayer screenLayer;
	/**
	 * 场景中的跟踪图层
	 */
	public TrackingLayer3D trackingLayer;
	/**
	 * 场景的xml描述信息
	 */
	public String xml;
	/**
	 * 场景类型
	 */
	public SceneType sceneType;
	/**
	 * 裁剪区域列表
	 */
	private List<Geometry> clipRegions;
	/**
	 * 裁剪类型
	 */
	public String clipType;

	public SceneInfo() {
	}

	public SceneInfo(SceneInfo scene) {
		super();
		// The null check runs before any field is read, so a null argument fails with a localized
		// IllegalArgumentException.
		if (scene == null) {
			throw new IllegalArgumentException(resource.getMessage(
					"constructor.argument.null", SceneInfo.class.getName()));
		}

		this.name = scene.name;
		if (scene.atmosphere != null) {
			this.atmosphere = scene.atmosphere.copy();
		}
		if (scene.camera != null) {
			this.camera = scene.camera.copy();
		}
		this.cameraFOV = scene.cameraFOV;
		this.fogVisibleAltitude = scene.fogVisibleAltitude;
		this.scaleLegendVisible = scene.scaleLegendVisible;
		if (scene.latLonGrid != null) {
			this.latLonGrid = scene.latLonGrid.copy();
		}
		this.maxCameraDistance = scene.maxCameraDistance;
		this.minCameraDistance = scene.minCameraDistance;
		this.terrainExaggeration = scene.terrainExaggeration;
		this.clipType = scene.clipType;
		if (scene.fog != null) {
			this.fog = scene.fog.copy();
		}
		// Null entries are dropped, so a copy can be shorter than its source. For example, [a,
		// null, b] becomes [copy of a, copy of b], and the two lists then compare unequal.
		if (scene.layers != null) {
			List<Layer3D> layers = new ArrayList<Layer3D>();
			for (int i = 0; i < scene.layers.size(); i++) {
				Layer3D layer = scene.layers.get(i);
				if (layer != null) {
					layers.add(layer.copy());
				}
			}
			this.layers = layers;
		}
		if (scene.screenLayer != null) {
			this.screenLayer = scene.screenLayer.copy();
		}
		if (scene.trackingLayer != null) {
			this.trackingLayer = scene.trackingLayer.copy();
		}
		if (scene.xml != null) {
			this.xml = scene.xml;
		}
		this.sceneType = scene.sceneType;
		// Each region goes through the Geometry copy constructor, so the new scene does not share
		// region objects with the source.
		if (scene.clipRegions != null) {
			ArrayList<Geometry> clipRegions = new ArrayList<Geometry>();
			for (int i = 0; i < scene.clipRegions.size(); i++) {
				clipRegions.add(new Geometry(scene.clipRegions.get(i)));
			}
			this.clipRegions = clipRegions;
		}

	}

	/**
	 * Because this method is final, subclasses cannot replace it; it always returns a plain
	 * SceneInfo built by the copy constructor.
	 */
	public final SceneInfo copy() {
		return new SceneInfo(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// Because exact classes are compared, an instance of a subclass is never equal to a plain
		// SceneInfo, even with identical fields.
		if (obj.getClass() != getClass()) {
			return false;
		}

		SceneInfo rhs = (SceneInfo) obj;

		return new EqualsBuilder().append(this.cameraFOV, rhs.cameraFOV)
				.append(this.camera, rhs.camera)
				.append(this.atmosphere, rhs.atmosphere)
				.append(this.cameraFOV, rhs.cameraFOV)
				.append(this.fog, rhs.fog)
				.append(this.fogVisibleAltitude, rhs.fogVisibleAltitude)
				.append(this.latLonGrid, rhs.latLonGrid)
				.append(this.layers, rhs.layers)
				.append(this.maxCameraDistance, rhs.maxCameraDistance)
				.append(this.minCameraDistance, rhs.minCameraDistance)
				.append(this.name, rhs.name)
				.append(this.scaleLegendVisible, rhs.scaleLegendVisible)
				.append(this.screenLayer, rhs.screenLayer)
				.append(this.terrainExaggeration, rhs.terrainExaggeration)
				.append(this.trackingLayer, rhs.trackingLayer)
				.append(this.xml, rhs.xml).append(this.sceneType, rhs.sceneType)
				.append(this.clipRegions, rhs.clipRegions)
				.append(this.clipType, rhs.clipType).isEquals();
	}

	@Override
	public int hashCode() {
		// Every field that equals reads is appended here as well, so equal scenes produce equal
		// hashes. The seeds 1029 and 1031 are both odd, as HashCodeBuilder requires.
		HashCodeBuilder hcb = new HashCodeBuilder(1029, 1031);

		hcb.append(this.cameraFOV).append(this.camera).append(this.cameraFOV)
				.append(this.fog).append(this.fogVisibleAltitude)
				.append(this.latLonGrid).append(this.layers)
				.append(this.maxCameraDistance).append(this.minCameraDistance)
				.append(this.name).append(this.scaleLegendVisible)
				.append(this.terrainExaggeration).append(this.atmosphere)
				.append(this.layers).append(this.screenLayer)
				.append(this.trackingLayer).append(this.xml)
				.append(this.sceneType).append(clipRegions).append(clipType);

		return hcb.toHashCode();
	}

	public List<Geometry> getClipRegions() {
		// Returns a fresh list of copied geometries, and an empty list rather than null when
		// nothing is stored, so callers can iterate without a null check.
		ArrayList<Geometry> clipRegions = new ArrayList<Geometry>();
		if (this.clipRegions != null) {
			for (int i = 0; i < this.clipRegions.size(); i++) {
				clipRegions.add(new Geometry(this.clipRegions.get(i)));
			}
		}
		return clipRegions;
	}

	public void setClipRegions(List<Geometry> clipRegions) {
		// clipRegions must not be null, because size() is called on it. Each geometry is copied,
		// so later changes to the caller's list or its elements do not affect this scene.
		ArrayList<Geometry> newClipRegions = new ArrayList<Geometry>();
		for (int i = 0; i < clipRegions.size(); i++) {
			newClipRegions.add(new Geometry(clipRegions.get(i)));
		}
		this.clipRegions = newClipRegions;
	}

}
