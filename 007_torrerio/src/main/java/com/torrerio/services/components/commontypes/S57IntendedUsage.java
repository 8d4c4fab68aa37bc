/*
 * Lists the six intended-usage bands an S57 layer can carry.
 */
package com.torrerio.services.components.commontypes;

/**
 * S57图层预期用途
 *
 */
public enum S57IntendedUsage {

    OverView, General, Coastal, Approach, Harbour, Berthing;
}
