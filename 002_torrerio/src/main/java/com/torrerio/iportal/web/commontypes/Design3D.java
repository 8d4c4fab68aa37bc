/*
 * A WebAppObject subtype that declares no members of its own.
 */
package com.torrerio.iportal.web.commontypes;

public class Design3D extends WebAppObject {
}
