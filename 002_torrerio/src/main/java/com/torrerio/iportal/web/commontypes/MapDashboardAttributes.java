package com.torrerio.iportal.web.commontypes;

/**
 * Attributes for a map dashboard, inheriting everything from WebAppAttributes.
 */
public class MapDashboardAttributes extends WebAppAttributes {

}
