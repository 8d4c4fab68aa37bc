/*
 * Describes one map layer: its identity and display settings, projection, bounds, scales,
 * sublayers, features, markers and style. Each nested object also has a String getter and setter
 * that convert it to and from JSON through JsonConverter, so the layer can be stored as flat text
 * columns. The String setters ignore null or empty input and keep the current value. The list
 * setters route through parseJsonList, which turns the literal "null" into a null list.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Deprecated; the getters and setters below still work as plain accessors over the public fields.
 */
@Deprecated
public class Layer{
	public Integer id;
	public Integer mapId;
	public String identifier;
	public WMTSOption wmtsOption;
	/**
	 * New layers start titled with the shared default title, fully opaque (1.0) and visible.
	 */
	public String title = CommonConstant.LAYER_DEFAULT_TITLE;
	public String name;
	public String url;
	public double opacity = 1.0;
	public Integer zindex;
	public LayerType layerType;
	public Boolean isVisible = true;
	public String datasourceName; //数据源名称
	public PrjCoordSys prjCoordSys;
	public Rectangle2D bounds;
	public List<Double> scales;
	/**
	 * Read and written through getType and setType, which take a SourceType.
	 */
	public SourceType type;
	public List<String> subLayers;
	public List<Feature> features;
	public List<Marker> markers;
	public LayerStyle style;
	public String cartoCSS;
	public String themeSettings;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getMapId() {
		return mapId;
	}

	public void setMapId(Integer mapId) {
		this.mapId = mapId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * Uses the WMTSOption spelling, so bean-style tools see a property named by that spelling, not
	 * by the field name.
	 */
	public WMTSOption getWMTSOption() {
		return this.wmtsOption;
	}

	public void setWMTSOption(WMTSOption wmtsOption) {
		this.wmtsOption = wmtsOption;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getOpacity() {
		return opacity;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	public Integer getZindex() {
		return zindex;
	}

	public void setZindex(Integer zindex) {
		this.zindex = zindex;
	}

	public LayerType getLayerType() {
		return layerType;
	}

	public void setLayerType(LayerType layerType) {
		this.layerType = layerType;
	}

	public Boolean getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(Boolean isVisible) {
		this.isVisible = isVisible;
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public void setDatasourceName(String datasourceName) {
		this.datasourceName = datasourceName;
	}

	public PrjCoordSys getPrjCoordSys() {
		return prjCoordSys;
	}
	
	public Rectangle2D getBounds() {
		return bounds;
	}
	
	public List<Double> getScales() {
		return scales;
	}

	public SourceType getType() {
		return type;
	}
	

	public void setType(SourceType sourceType) {
		this.type=sourceType;
	}
	
	public List<String> getSubLayers() {
		return subLayers;
	}
	
	public List<Feature> getFeatures() {
		return features;
	}
	
	public List<Marker> getMarkers() {
		return markers;
	}

	public LayerStyle getStyle() {
		return style;
	}

	public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
		this.prjCoordSys = prjCoordSys;
	}

	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	public void setScales(List<Double> scales) {
		this.scales = scales;
	}

	public void setSubLayers(List<String> subLayers) {
		this.subLayers = subLayers;
	}

	public void setFeatures(List<Feature> features) {
		this.features = features;
	}

	public void setMarkers(List<Marker> markers) {
		this.markers = markers;
	}

	public void setStyle(LayerStyle style) {
		this.style = style;
	}
	
	/**
	 * Serializes the current wmtsOption with JsonConverter; setWMTSOptionString reverses this.
	 */
	public String getWMTSOptionString() {
		return JsonConverter.toJson(this.wmtsOption);
	}

	/**
	 * A null or empty string leaves wmtsOption unchanged rather than clearing it. Invalid JSON may
	 * surface as JSONException.
	 */
	public void setWMTSOptionString(String wmtsOptionString) throws JSONException {
		if (StringUtils.isNotEmpty(wmtsOptionString)){
			this.wmtsOption = JsonConverter.parseJson(wmtsOptionString, WMTSOption.class);
		}
	}
	
	public String getPrjCoordSysString() {
		return JsonConverter.toJson(this.prjCoordSys);
	}

	/**
	 * For example, setPrjCoordSysString("") keeps the previously set projection instead of
	 * resetting it.
	 */
	public void setPrjCoordSysString(String prjCoordSysString) throws JSONException {
		if (StringUtils.isNotEmpty(prjCoordSysString)){
			this.prjCoordSys = JsonConverter.parseJson(prjCoordSysString, PrjCoordSys.class);
		}
	}
	
	public String getBoundsString() {
		return JsonConverter.toJson(this.bounds);
	}

	/**
	 * Unlike the list setters, the text "null" goes straight to parseJson and is not mapped to
	 * null here.
	 */
	public void setBoundsString(String boundsString) throws JSONException {
		if (StringUtils.isNotEmpty(boundsString)){
			this.bounds = JsonConverter.parseJson(boundsString, Rectangle2D.class);
		}
	}
	
	public String getScalesString() {
		return JsonConverter.toJson(this.scales);
	}

	/**
	 * Passes "null" through parseJsonList, so the text "null" sets scales to null while "" leaves
	 * scales as it was.
	 */
	public void setScalesString(String scalesString) throws JSONException {
		if (StringUtils.isNotEmpty(scalesString)){
			this.scales = parseJsonList(scalesString, Double.class);
		}
	}
	
	// The literal "null" maps to a null list.
	private static <T> List<T> parseJsonList(String jsonString, Class<T> elementType) {

		// The match is exact and case-sensitive, so "NULL" or " null" still goes to
		// parseJsonToList.
		return "null".equals(jsonString) ? null : JsonConverter.parseJsonToList(jsonString, elementType);
	}
	
	public String getSubLayersString() {
		return JsonConverter.toJson(this.subLayers);
	}

	/**
	 * Same empty-input and "null" handling as setScalesString, with String elements.
	 */
	public void setSubLayersString(String subLayersString) throws JSONException {
		if (StringUtils.isNotEmpty(subLayersString)){
			this.subLayers = parseJsonList(subLayersString, String.class);
		}
	}
	
	public String getFeaturesString() {
		return JsonConverter.toJson(this.features);
	}

	/**
	 * Each array element becomes a Feature through parseJsonList.
	 */
	public void setFeaturesString(String featuresString) throws JSONException {
		if (StringUtils.isNotEmpty(featuresString)){
			this.features = parseJsonList(featuresString, Feature.class);
		}
	}
	
	public String getMarkersString() {
		return JsonConverter.toJson(this.markers);
	}

	/**
	 * Each array element becomes a Marker, so the JSON must match Marker's properties.
	 */
	public void setMarkersString(String markersString) throws JSONException {
		if (StringUtils.isNotEmpty(markersString)){
			this.markers = parseJsonList(markersString, Marker.class);
		}
	}

	public String getStyleString() {
		return JsonConverter.toJson(this.style);
	}

	/**
	 * Replaces the whole style object. Null or empty input keeps the existing style.
	 */
	public void setStyleString(String styleString) throws JSONException {
		if (StringUtils.isNotEmpty(styleString)){
			this.style = JsonConverter.parseJson(styleString, LayerStyle.class);
		}
	}
}
