/*
 * Marks the accumulated-count change query and adds nothing to ChangeParameter.
 */
package com.torrerio.iportal.web.commontypes;

public class ResTotalAccumulatedCountChangeParameter  extends ChangeParameter {
}
