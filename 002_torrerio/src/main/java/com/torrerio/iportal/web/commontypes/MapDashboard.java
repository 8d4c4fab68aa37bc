package com.torrerio.iportal.web.commontypes;

/**
 * Map dashboard app object, adding nothing to WebAppObject.
 */
public class MapDashboard extends WebAppObject {

}
