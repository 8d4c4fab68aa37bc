/*
 * Declares a single constant, Workspace, whose name is in mixed case.
 */
package com.torrerio.services.components.commontypes;

/**
 * 相对路径的参照
 */
public enum RelativePathType {
    Workspace;
}
