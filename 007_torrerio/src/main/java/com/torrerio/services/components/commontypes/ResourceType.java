/*
 * Eight constants; their declaration order fixes ordinal() values 0 through 7.
 */
package com.torrerio.services.components.commontypes;

public enum ResourceType {
    SYMBOLLINE,
    SYMBOLMARKER,
    SYMBOLFILL,
    SYMBOLMARKER3D,
    SYMBOLFILL3D,
    SYMBOLPIPENODE3D,
    SYMBOLLINE3D,
    EXTERNALFILE;
}
