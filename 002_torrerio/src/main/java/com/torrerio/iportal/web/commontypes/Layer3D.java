/*
 * Plain record of one layer in a 3D scene. The title defaults to the shared layer title, the layer
 * starts visible, and the thumbnail starts empty.
 */
package com.torrerio.iportal.web.commontypes;

public class Layer3D{
	public Integer id;
	public String title = CommonConstant.LAYER_DEFAULT_TITLE;
	public String name;
	public String url;
	public Integer zindex;
	public String layerType;
	public Boolean isVisible = true;

	public String thumbnail = "";
	public String type;
	public Integer sceneID;
}
