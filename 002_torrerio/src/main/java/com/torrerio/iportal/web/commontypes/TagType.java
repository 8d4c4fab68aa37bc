/*
 * Lists the fourteen categories a tag can belong to, in declared order.
 */
package com.torrerio.iportal.web.commontypes;

public enum TagType {
	MAP,
	SERVICE,
	APP,
	GROUP,
	DATA,
	SCENE,
	INSIGHTS,
	MAPDASHBOARD,
	SERVICEROOTURL,
	NOTEBOOK,
	KEY,
	GPA_MODEL,
	IMAGEX,
	DESIGN_3D

}
