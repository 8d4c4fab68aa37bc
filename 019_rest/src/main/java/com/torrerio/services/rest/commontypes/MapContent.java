/*
 * Holds a map's display state as public fields: its name, extents, projection, scales, text and
 * overlap settings, clipping and capabilities. The no-argument constructor fills a few reference
 * fields with empty objects or strings. The other constructor copies the settings of a
 * MapParameter one field at a time. Both constructors leave dpi at 96 unless a MapParameter
 * supplies its own value.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.UserInfo;

import java.io.Serializable;
import java.util.List;

public class MapContent implements Serializable {
	private static final long serialVersionUID = 3422451672756964191L;
	public String name;
	public Point2D center;
	public Rectangle2D bounds;
	public Rectangle2D viewBounds;
	public Rectangle viewer;
	public PrjCoordSys prjCoordSys;
	public List<PrjCoordSys> dynamicPrjCoordSyses;
	public boolean cacheEnabled;
	public String customParams;
	public UserInfo userToken;
	public Geometry clipRegion;
	public boolean clipRegionEnabled;
	public Rectangle2D customEntireBounds;
	public boolean customEntireBoundsEnabled;
	public double angle;
	public boolean antialias;
	public Style backgroundStyle;
	public MapColorMode colorMode;
	public Unit coordUnit;
	public Unit distanceUnit;
	public String description;
	public boolean dynamicProjection;
	public boolean markerAngleFixed;
	public double maxVisibleTextSize;
	public int maxVisibleVertex;
	public double minVisibleTextSize;
	public boolean overlapDisplayed;
	public OverlapDisplayedOptions overlapDisplayedOptions;
	public boolean paintBackground;
	public boolean textAngleFixed;
	public boolean textOrientationFixed;
	public double[] visibleScales;
	public boolean visibleScalesEnabled;
	public boolean autoAvoidEffectEnabled;
	/**
	 * Set at declaration, so dpi is 96.0 even when the MapParameter constructor receives null; a
	 * non-null parameter overwrites it.
	 */
	public double dpi = 96.0;

	public double scale;
	public double maxScale;
	public double minScale;

	public List<MapCapability> mapCapabilities;

	/**
	 * name, customParams, center, bounds, viewBounds, viewer and userToken get empty non-null
	 * values. Every other reference field stays null, the three scales are zero and the booleans
	 * are false.
	 */
	public MapContent() {
		this.name = "";
		this.center = new Point2D();
		this.bounds = new Rectangle2D();
		this.viewBounds = new Rectangle2D();
		this.prjCoordSys = null;
		this.overlapDisplayedOptions = null;
		this.customParams = "";
		this.scale = 0.0D;
		this.maxScale = 0.0D;
		this.minScale = 0.0D;
		this.viewer = new Rectangle();
		this.userToken = new UserInfo();
		this.dpi = 96.0;
		this.mapCapabilities = null;
	}

	/**
	 * Copies each setting by plain assignment, so object fields such as center, bounds, viewer and
	 * visibleScales point to the same instances as p, and a later change to one shows in both.
	 * When p is null nothing is set: name and center stay null, unlike after the no-argument
	 * constructor, and only dpi keeps 96.0. dynamicPrjCoordSyses and mapCapabilities are not taken
	 * from p and stay null.
	 */
	public MapContent(MapParameter p) {
		if (p != null) {
			this.angle = p.angle;
			this.antialias = p.antialias;
			this.backgroundStyle = p.backgroundStyle;
			this.center = p.center;
			this.clipRegion = p.clipRegion;
			this.clipRegionEnabled = p.clipRegionEnabled;
			this.prjCoordSys = p.prjCoordSys;
			this.coordUnit = p.coordUnit;
			this.customEntireBounds = p.customEntireBounds;
			this.customEntireBoundsEnabled = p.customEntireBoundsEnabled;
			this.customParams = p.customParams;
			this.description = p.description;
			this.distanceUnit = p.distanceUnit;
			this.dynamicProjection = p.dynamicProjection;
			this.cacheEnabled = p.cacheEnabled;
			this.name = p.name;
			this.viewBounds = p.viewBounds;
			this.colorMode = p.colorMode;
			this.scale = p.scale;
			this.minScale = p.minScale;
			this.maxScale = p.maxScale;
			this.markerAngleFixed = p.markerAngleFixed;
			this.maxVisibleTextSize = p.maxVisibleTextSize;
			this.minVisibleTextSize = p.minVisibleTextSize;
			this.maxVisibleVertex = p.maxVisibleVertex;
			this.overlapDisplayed = p.overlapDisplayed;
			// The options are taken only when p has them; otherwise the field keeps its default
			// null.
			if (p.overlapDisplayedOptions != null) {
				this.overlapDisplayedOptions = p.overlapDisplayedOptions;
			}
			this.paintBackground = p.paintBackground;
			this.textAngleFixed = p.textAngleFixed;
			this.textOrientationFixed = p.textOrientationFixed;
			this.userToken = p.userToken;
			this.bounds = p.bounds;
			this.viewer = p.viewer;
			this.visibleScalesEnabled = p.visibleScalesEnabled;
			this.visibleScales = p.visibleScales;
			this.autoAvoidEffectEnabled = p.autoAvoidEffectEnabled;
			this.dpi = p.dpi;
		}
	}

}
