/*
 * Kinds of object a message can refer to, from applications and invitations to the various content
 * checks.
 */
package com.torrerio.iportal.web.commontypes;

public enum MessageObjectType {
	APPLYINFO,
	INVITEINFO,
	SERVICE,
	MAP,
	MEMBER,
	RESOURCE_APPLY_INFO,
	SERVICECHECK,
	MAPCHECK,
	KEY_MAXCOUNT_APPLY_INFO,
	APPCHECK,
	MAP_DASHBOARD_CHECK,
	DATA_CHECK,
	SCENE_CHECK,
	INSIGHTS_WORKSPACE_CHECK
}
