/*
 * Change parameter for a user's accumulated count, and it adds no fields.
 */
package com.torrerio.iportal.web.commontypes;

public class UserAccumulatedCountChangeParameter extends ChangeParameter {
}
