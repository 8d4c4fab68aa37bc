package com.torrerio.iportal.imagex.commontypes;

/**
 * Summary of an image processing project, with the services prepared for it.
 */
public class ProjectSummary {
    private OrthoFactoryPreparedServiceInfo orthofactoryPreparedServiceInfo;

    public OrthoFactoryPreparedServiceInfo getOrthofactoryPreparedServiceInfo() {
        return orthofactoryPreparedServiceInfo;
    }

    public void setOrthofactoryPreparedServiceInfo(OrthoFactoryPreparedServiceInfo value) {
        this.orthofactoryPreparedServiceInfo = value;
    }
}
