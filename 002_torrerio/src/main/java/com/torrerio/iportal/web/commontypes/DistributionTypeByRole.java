/*
 * Three constants, ADMIN, NORMAL and VIEWER, whose ordinals follow this order.
 */
package com.torrerio.iportal.web.commontypes;

public enum DistributionTypeByRole {
    ADMIN,
    NORMAL,
    VIEWER,
}
