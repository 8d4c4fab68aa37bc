/*
 * The two kinds of service sub-resource: a dataset or a scene.
 */
package com.torrerio.iportal.web.commontypes;

public enum ServiceSubresourceType {
    REALSPACE_DATASET, REALSPACE_SCENE
}
