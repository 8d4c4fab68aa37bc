/*
 * Holds a point cloud layer's name and bounds; the copy constructor gives the copy its own
 * GeoBounds when the source has one.
 */
package com.torrerio.services.tilesource;

public class PointCloudLayerInfo {

	public PointCloudLayerInfo(){
	}

	public PointCloudLayerInfo(PointCloudLayerInfo info) {
		this.name = info.name;
		if(info.bounds!=null){
			this.bounds = new GeoBounds(info.bounds);
		}
	}

	public GeoBounds bounds;
	public String name;

}
